package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ForceABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.GetABTests
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf

/**
 * The A/B tests, listed again after each force or reset. A test is given by its position in the
 * last list ([suiteIndex]).
 */
internal interface ABTestContract {
    val abTests: Flow<List<ABTestUI>>
    suspend fun resetABTest(suiteIndex: Int)
    suspend fun forceGroup(suiteIndex: Int, groupName: String)
    fun onCleared()
}

internal class ABTestViewModel(
    getInitializationStatus: GetInitializationStatus,
    private val getABTests: GetABTests,
    private val forceABTestGroup: ForceABTestGroup,
    private val resetABTest: ResetABTestGroup,
) : ABTestContract {
    private var shown: List<ABTestUI> = emptyList()
    private val changes = MutableStateFlow(0)

    override val abTests: Flow<List<ABTestUI>> = getInitializationStatus()
        .filter { it != InitializationStatus.InProgress }
        .combine(changes) { _, _ -> getABTests().also { shown = it } }

    // The store is keyed by test id, as the Loomit menu's reset is, so the position maps to its id.
    override suspend fun resetABTest(suiteIndex: Int) {
        resetABTest(shown[suiteIndex].id)
        changes.value++
    }

    override suspend fun forceGroup(suiteIndex: Int, groupName: String) {
        forceABTestGroup(shown[suiteIndex].id, groupName)
        changes.value++
    }

    override fun onCleared() = Unit
}

/** Before the SDK has started: no A/B test. */
internal class ABTestNotInitialized : ABTestContract {
    override val abTests: Flow<List<ABTestUI>> = flowOf(emptyList())
    override suspend fun resetABTest(suiteIndex: Int) = Unit
    override suspend fun forceGroup(suiteIndex: Int, groupName: String) = Unit
    override fun onCleared() = Unit
}
