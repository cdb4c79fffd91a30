/*
 * Defines the X3M integration report's view-model contract and two implementations: one backed by
 * GetNetworksInfo, and one for before the SDK starts. In the live one, collecting networkInfo
 * records each value it emits. onShareClicked sends the last recorded value on shareInfo, so
 * sharing gives what the screen last showed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach

/** The X3M integration report; [shareInfo] gives the report shown each time share is clicked. */
internal interface IntegrationReportContract {
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<NetworkInfo>
    fun onShareClicked()
    fun onCleared()
}

internal class X3MIntegrationReportViewModel(getNetworksInfo: GetNetworksInfo) : IntegrationReportContract {
    /**
     * Until networkInfo has emitted, sharing sends SdkNotInitialized.
     */
    private var shown: NetworkInfo = NetworkInfo.SdkNotInitialized
    /**
     * The extra buffer slot lets tryEmit succeed without suspending. With no collector on
     * shareInfo, the value is dropped. If a slow collector leaves the slot full, tryEmit returns
     * false and that click is lost.
     */
    private val share = MutableSharedFlow<NetworkInfo>(extraBufferCapacity = 1)

    /**
     * onEach runs only while the screen collects, so shown changes only then.
     */
    override val networkInfo: Flow<NetworkInfo> = getNetworksInfo().onEach { shown = it }
    override val shareInfo: Flow<NetworkInfo> = share
    override fun onShareClicked() {
        share.tryEmit(shown)
    }
    override fun onCleared() = Unit
}

/** Before the SDK has started: not initialized, nothing to share. */
internal class X3MIntegrationReportNotInitialized : IntegrationReportContract {
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    override val shareInfo: Flow<NetworkInfo> = emptyFlow()
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
