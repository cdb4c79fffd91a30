/*
 * A use case that hands the privacy screens NetworksConsentService's grouping of networks by
 * consent.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService

internal class GetNetworksConsent(private val networksConsentService: NetworksConsentService) {
    /**
     * Runs synchronously on the caller's thread.
     */
    operator fun invoke(): NetworksConsent = networksConsentService.getNetworksConsent()
}
