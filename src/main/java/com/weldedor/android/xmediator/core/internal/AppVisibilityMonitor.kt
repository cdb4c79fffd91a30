package com.weldedor.android.xmediator.core.internal

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal enum class AppVisibility { Foreground, Background }

/**
 * Whether the app is on screen, from the process lifecycle: Background once the process has gone
 * to the background (no activity started: CREATED), else Foreground, also while the process
 * lifecycle has not started yet. Collect it on the main thread.
 */
internal class AppVisibilityMonitor {

    /** The current visibility, then each change. */
    val appVisibility: Flow<AppVisibility> = callbackFlow {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        fun visibility() =
            if (lifecycle.currentState == Lifecycle.State.CREATED) AppVisibility.Background else AppVisibility.Foreground
        trySend(visibility())
        val observer = LifecycleEventObserver { _, _ -> trySend(visibility()) }
        lifecycle.addObserver(observer)
        awaitClose { lifecycle.removeObserver(observer) }
    }.distinctUntilChanged()
}
