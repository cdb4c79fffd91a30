package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.weldedor.android.xmediator.core.internal.CmpAdapterStatus

/**
 * The user's privacy settings: the IAB strings a consent platform stored, the consent the app gave
 * the SDK, and what CMP automation found (null when it is off or init has not run).
 */
internal data class Consent(
    val gdprApplies: Boolean?,
    val tcString: String?,
    val acString: String?,
    val usPrivacyString: String?,
    val gppString: String?,
    val gppSectionId: String?,
    val consentInformation: ConsentInformation,
    val cmpAutomationResult: CmpAutomationResult?,
)

/** The consent platform's adapter that CMP automation drives: its provider and version when found. */
internal data class CmpAutomationResult(val status: CmpAdapterStatus, val provider: String?, val version: String?)

/** An ad network as a consent vendor; [vendorId] is null when it has none. */
internal data class NetworkConsent(val name: String, val vendorId: Int?)

/** The ad networks by consent state; [NotAvailable] when no TC or additional-consent string is stored. */
internal sealed class NetworksConsent {
    object NotAvailable : NetworksConsent()

    data class Success(
        val unavailableNetworks: List<NetworkConsent>,
        val tcfNotGrantedNetworks: List<NetworkConsent>,
        val acNotGrantedNetworks: List<NetworkConsent>,
        val tcfGrantedNetworks: List<NetworkConsent>,
        val acGrantedNetworks: List<NetworkConsent>,
    ) : NetworksConsent()
}
