package com.drabenex.xmediator.core.utils.logging

import android.util.Log

/**
 * The SDK's logger: each line goes to logcat under the tag "XMediator", prefixed with its category.
 */
object XMediatorLogger {
    private const val TAG = "XMediator"

    fun debug(category: Category, message: () -> String) = log(Log.DEBUG, category, message)
    fun info(category: Category, message: () -> String) = log(Log.INFO, category, message)
    fun warning(category: Category, message: () -> String) = log(Log.WARN, category, message)
    fun error(category: Category, message: () -> String) = log(Log.ERROR, category, message)

    private fun log(priority: Int, category: Category, message: () -> String) {
        Log.println(priority, TAG, "[${category.name}] ${message()}")
    }
}
