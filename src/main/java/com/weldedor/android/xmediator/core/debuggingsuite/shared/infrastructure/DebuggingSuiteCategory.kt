/*
 * Gives the debugging suite one shared logging Category, reached as Category.debuggingSuite.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

private val debuggingSuiteCategory = Category("DebuggingSuite")

internal val Category.Companion.debuggingSuite: Category get() = debuggingSuiteCategory
