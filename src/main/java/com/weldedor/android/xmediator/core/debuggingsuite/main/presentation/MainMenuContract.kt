/*
 * Gives the X3M menu the network under an in-app test and whether to show the testing tools entry;
 * finishing a test clears the selected network. The uninitialized variant shows neither and
 * ignores the click.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** The X3M menu: the network under an in-app test, and whether any testing tool is there. */
internal interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    val showTestingTools: Flow<Boolean>
    fun onFinishTestClicked()
    fun onCleared()
}

internal class MainMenuViewModel(
    getSelectedNetwork: GetSelectedNetwork,
    private val getAvailableTools: GetAvailableTools,
    private val clearSelectedNetwork: ClearSelectedNetwork,
) : MainMenuContract {
    /**
     * Built once, when the view model is made, and the same flow is given to every collector.
     */
    override val selectedNetwork: Flow<String?> = getSelectedNetwork()
    /**
     * One check per collection: true when at least one tool is available, so an empty list hides
     * the entry.
     */
    override val showTestingTools: Flow<Boolean> = flow { emit(getAvailableTools().isNotEmpty()) }
    /**
     * Only calls ClearSelectedNetwork; the menu sees the change through selectedNetwork, not from
     * here.
     */
    override fun onFinishTestClicked() = clearSelectedNetwork()
    override fun onCleared() = Unit
}

/** Before the SDK has started: no test runs and no tool shows. */
internal class MainMenuNotInitialized : MainMenuContract {
    override val selectedNetwork: Flow<String?> = flowOf(null)
    override val showTestingTools: Flow<Boolean> = flowOf(false)
    override fun onFinishTestClicked() = Unit
    override fun onCleared() = Unit
}
