package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/** The in-app network testing screen: the testable networks, the one under test marked. */
internal interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Navigation>
    fun onNetworkSelected(index: Int)
    fun stopTest()
    fun onCleared()
}

internal class InAppNetworkTestingViewModel(
    getTestableNetworks: GetTestableNetworks,
    getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
) : InAppNetworkTestingContract {
    /** The rows as last shown, so that a row's index finds its network. */
    private var shown: List<NetworkUI> = emptyList()
    private val navigationEvents = MutableSharedFlow<Navigation>(extraBufferCapacity = 1)

    override val networks: Flow<List<NetworkUI>> = getSelectedNetwork()
        .map { selected -> getTestableNetworks().map { NetworkUI(id = it, name = it, isSelected = it == selected) } }
        .onEach { shown = it }

    override val navigation: Flow<Navigation> = navigationEvents

    /** Starts the test of the network of row [index], then leaves for the menu, whose banner shows it. */
    override fun onNetworkSelected(index: Int) {
        val network = shown.getOrNull(index) ?: return
        saveSelectedNetwork(network.name)
        navigationEvents.tryEmit(Navigation.Exit)
    }

    override fun stopTest() = clearSelectedNetwork()

    override fun onCleared() = Unit
}

/** Before the SDK has started: no network to test. */
internal class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {
    override val networks: Flow<List<NetworkUI>> = flowOf(emptyList())
    override val navigation: Flow<Navigation> = emptyFlow()
    override fun onNetworkSelected(index: Int) = Unit
    override fun stopTest() = Unit
    override fun onCleared() = Unit
}
