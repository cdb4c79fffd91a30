package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the SDK runs its coroutines on: [main] for anything that touches views, [io] for
 * blocking work.
 */
internal open class DispatcherProvider {
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val io: CoroutineDispatcher get() = Dispatchers.IO
}

/** The dispatchers handed to the domain actions. */
internal object DispatcherDefaults : DispatcherProvider()
