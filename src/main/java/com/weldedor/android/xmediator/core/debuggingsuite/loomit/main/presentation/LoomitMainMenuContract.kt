/*
 * Keeps the forced A/B test and a loading flag in two state flows, which start as null and true.
 * onResume launches a reload on a main-dispatcher scope that onCleared cancels. resetABTest drops
 * the forced group and reloads in the caller's coroutine. Each reload takes the first test with a
 * forced group, so after a reset the menu shows another forced test if one is left, or null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/** The Loomit menu: the A/B test with a forced group, reloaded on each resume. */
internal interface LoomitMainMenuContract {
    val forcedAbTest: Flow<ForcedABTestUI?>
    val isLoading: Flow<Boolean>
    fun onResume()
    suspend fun resetABTest(abTestId: String)
    fun onCleared()
}

internal class LoomitMainMenuViewModel(
    private val getABTestWithForcedGroups: GetABTestWithForcedGroupsAction,
    private val resetABTestGroup: ResetABTestGroup,
) : LoomitMainMenuContract {
    /**
     * Main dispatcher, so load writes the flows on the main thread; once onCleared cancels it,
     * onResume launches nothing.
     */
    private val scope = CoroutineScope(DispatcherProvider().main)
    private val forced = MutableStateFlow<ForcedABTestUI?>(null)
    /**
     * True before any load, so the menu can show loading until the first resume ends.
     */
    private val loading = MutableStateFlow(true)
    override val forcedAbTest: Flow<ForcedABTestUI?> = forced
    override val isLoading: Flow<Boolean> = loading

    override fun onResume() {
        scope.launch { load() }
    }

    override suspend fun resetABTest(abTestId: String) {
        resetABTestGroup(abTestId)
        // Runs only after the reset returns, so the lookup sees the group dropped.
        load()
    }

    override fun onCleared() = scope.cancel()

    /**
     * Not suspending: the lookup runs on the calling thread between the two loading writes.
     */
    private fun load() {
        loading.value = true
        forced.value = getABTestWithForcedGroups()
        loading.value = false
    }
}

/** Before the SDK has started: no forced test. */
internal class LoomitMainMenuNotInitialized : LoomitMainMenuContract {
    override val forcedAbTest: Flow<ForcedABTestUI?> = flowOf(null)
    /**
     * False, so nothing waits on a load that never comes.
     */
    override val isLoading: Flow<Boolean> = flowOf(false)
    override fun onResume() = Unit
    override suspend fun resetABTest(abTestId: String) = Unit
    override fun onCleared() = Unit
}
