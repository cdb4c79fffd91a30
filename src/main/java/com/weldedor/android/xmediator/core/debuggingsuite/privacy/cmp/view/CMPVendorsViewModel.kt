/*
 * Gives the CMP vendors screen the networks grouped by consent state, as a flow.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.cmp.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class CMPVendorsViewModel(getNetworksConsent: GetNetworksConsent) {
    /**
     * Cold flow: each collection calls the action again and emits once, so nothing is cached.
     */
    val networksConsent: Flow<NetworksConsent> = flow { emit(getNetworksConsent()) }

    fun onCleared() = Unit
}
