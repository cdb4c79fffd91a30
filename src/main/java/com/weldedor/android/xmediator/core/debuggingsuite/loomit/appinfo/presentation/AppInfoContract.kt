/*
 * Gives the header's app info as a flow and, on each share click, pushes a fresh copy to
 * shareAppInfo. The view model calls GetAppInfo again on every collection and every click. The
 * uninitialized variant shows placeholder data and never shares.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/** The header of both menus; [shareAppInfo] gives the app info each time share is clicked. */
internal interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<AppInfoUI>
    fun onShareClicked()
    fun onCleared()
}

internal class AppInfoViewModel(private val getAppInfo: GetAppInfo) : AppInfoContract {
    /**
     * No replay, so a click with no collector is lost. The one buffer slot holds a value for a
     * slow collector; a second click before it is taken is dropped.
     */
    private val share = MutableSharedFlow<AppInfoUI>(extraBufferCapacity = 1)
    /**
     * Cold, so each collector reads the app info anew.
     */
    override val appInfoUI: Flow<AppInfoUI> = flow { emit(getAppInfo()) }
    override val shareAppInfo: Flow<AppInfoUI> = share
    override fun onShareClicked() {
        // tryEmit, since this is not a suspend function; its result is not checked.
        share.tryEmit(getAppInfo())
    }
    override fun onCleared() = Unit
}

/** Before the SDK has started: "N/D" everywhere, nothing to share. */
internal class AppInfoNotInitialized : AppInfoContract {
    override val appInfoUI: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())
    override val shareAppInfo: Flow<AppInfoUI> = emptyFlow()
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
