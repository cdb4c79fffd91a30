/*
 * Gives the user info screen its values and, on each share click, a fresh copy to send. The view
 * model calls the suspending GetUserInfo once per collection of userInfoUI. It calls it again once
 * per click, in a main-dispatcher scope that onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.internal.DispatcherProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Every field is display text; the uninitialized variant fills each with N/D.
 */
internal data class UserInfoUI(
    val userId: String,
    val ifa: String,
    val xIfa: String,
    val debugSetting: String,
)

/** The user's ids and the debug settings; [shareUserInfo] gives them each time share is clicked. */
internal interface UserInfoContract {
    val userInfoUI: Flow<UserInfoUI>
    val shareUserInfo: Flow<UserInfoUI>
    fun onShareClicked()
    fun onCleared()
}

internal class UserInfoViewModel(private val getUserInfo: GetUserInfo) : UserInfoContract {
    private val scope = CoroutineScope(DispatcherProvider().main)
    /**
     * No replay, so a click with no collector is lost; one buffer slot lets a slow collector fall
     * one value behind.
     */
    private val share = MutableSharedFlow<UserInfoUI>(extraBufferCapacity = 1)
    /**
     * Cold, so each collector reads the user info anew.
     */
    override val userInfoUI: Flow<UserInfoUI> = flow { emit(getUserInfo()) }
    override val shareUserInfo: Flow<UserInfoUI> = share
    override fun onShareClicked() {
        // Launched, since GetUserInfo suspends. emit waits for room in the buffer rather than
        // dropping, and after onCleared a click launches nothing.
        scope.launch { share.emit(getUserInfo()) }
    }
    override fun onCleared() = scope.cancel()
}

/** Before the SDK has started: "N/D" everywhere, nothing to share. */
internal class UserInfoNotInitialized : UserInfoContract {
    override val userInfoUI: Flow<UserInfoUI> = flowOf(UserInfoUI("N/D", "N/D", "N/D", "N/D"))
    override val shareUserInfo: Flow<UserInfoUI> = emptyFlow()
    override fun onShareClicked() = Unit
    override fun onCleared() = Unit
}
