package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** What the menu's A/B banner asks for after a group was forced or reset in this session. */
internal enum class RestartBannerState { AFTER_FORCE_SET, AFTER_RESET, NONE }

/** The banner state, shared by the Loomit menu and the A/B-test screen. */
internal object RestartBannerStateStore {
    private val mutableState = MutableStateFlow(RestartBannerState.NONE)
    val state: StateFlow<RestartBannerState> = mutableState

    fun setState(state: RestartBannerState) {
        mutableState.value = state
    }

    fun clear() = setState(RestartBannerState.NONE)
}
