/*
 * Feeds the privacy settings screen two separate cold flows: the user's consent settings, and the
 * networks grouped by consent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.view

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.Consent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action.GetNetworksConsent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The consent and the networks' consent, read when the screen collects them. */
internal class PrivacySettingsViewModel(getConsent: GetConsent, getNetworksConsent: GetNetworksConsent) {
    /**
     * Each collection reads storage again and emits once. The two flows are collected separately,
     * so their reads may happen at different moments.
     */
    val consent: Flow<Consent> = flow { emit(getConsent()) }
    val networksConsent: Flow<NetworksConsent> = flow { emit(getNetworksConsent()) }

    /**
     * No scope or job to cancel.
     */
    fun onCleared() = Unit
}
