/*
 * Sorts the ad networks the suite knows into consent groups for the privacy screen.
 * getNetworksConsent takes names from each configured mediation's networks and from the partner
 * list, and gives each name a partner's vendor id. It then splits the names by whether they have
 * an id, by consent scheme, and by whether the stored strings grant them. ConsentStorage reads the
 * preferences at every access, so each call follows the latest stored strings.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository
import com.weldedor.android.xmediator.core.internal.ConsentStorage
import com.weldedor.android.xmediator.core.internal.X3MPartner

internal class NetworksConsentService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val x3mNetworkRepository: X3MNetworkRepository,
    private val networkRepository: NetworkRepository,
    private val consentStorage: ConsentStorage,
) {

    /**
     * The networks of the configured mediations and the partners, each once. A network's vendor id
     * is its partner's: none makes it unsupported; a TCF vendor is granted when the stored vendor
     * consents grant its id, an additional-consent vendor when the AC string lists its id.
     */
    fun getNetworksConsent(): NetworksConsent {
        // Both strings null or empty means no consent platform has stored anything to check
        // vendors against.
        if (consentStorage.tcString.isNullOrEmpty() && consentStorage.acString.isNullOrEmpty()) return NetworksConsent.NotAvailable
        val partners = x3mNetworkRepository.getPartners()
        val names = debuggingSuiteRepository.initConfiguration.mediations
            .flatMap { networkRepository.getNetworks(it.name) }.map { it.name } + partners.map { it.name }
        // Example: mediation networks ["A", "B"] plus partners ["B", "C"] give ["A", "B", "C",
        // "B", "C"], and distinct cuts that to ["A", "B", "C"]. Each name takes the first partner
        // with that name and a vendor id. Otherwise it becomes X3MPartner(name), which the
        // partition files by its own vendorId.
        val (vendors, unavailable) = names.distinct()
            .map { name -> partners.firstOrNull { it.name == name && it.vendorId != null } ?: X3MPartner(name) }
            .partition { it.vendorId != null }
        // acVendor picks the scheme: true checks the AC string's id list, false checks the TCF
        // vendor-consent bits.
        val (ac, tcf) = vendors.partition { it.acVendor }
        // The !! relies on the partition above, which kept only partners whose vendorId was
        // non-null.
        val (tcfGranted, tcfNotGranted) = tcf.partition { consentStorage.hasTcfVendorConsent(it.vendorId!!) }
        val (acGranted, acNotGranted) = ac.partition { consentStorage.hasAcVendorConsent(it.vendorId!!) }
        return NetworksConsent.Success(
            unavailableNetworks = unavailable.map { NetworkConsent(it.name, null) },
            tcfNotGrantedNetworks = tcfNotGranted.map { NetworkConsent(it.name, it.vendorId) },
            acNotGrantedNetworks = acNotGranted.map { NetworkConsent(it.name, it.vendorId) },
            tcfGrantedNetworks = tcfGranted.map { NetworkConsent(it.name, it.vendorId) },
            acGrantedNetworks = acGranted.map { NetworkConsent(it.name, it.vendorId) },
        )
    }
}
