package com.weldedor.android.xmediator.core.internal

import android.content.SharedPreferences
import java.util.UUID

/**
 * The ids of the app's user: the one the app gave in its user properties, and the SDK's own id of
 * this install (xifa), made on first use and kept in [preferences].
 */
internal class UserIdSource(private val preferences: () -> SharedPreferences) {
    val userId: String? get() = ServiceLocator.initSettings.userProperties.userId

    val xifa: String
        get() = preferences().getString(KEY_XIFA, null)
            ?: UUID.randomUUID().toString().also { preferences().edit().putString(KEY_XIFA, it).apply() }

    private companion object {
        const val KEY_XIFA = "xifa"
    }
}
