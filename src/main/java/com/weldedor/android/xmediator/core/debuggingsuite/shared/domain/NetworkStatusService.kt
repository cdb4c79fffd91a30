package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

/** A partner network: integrated (its adapter is in the app) or missing its adapter. */
internal sealed class NetworkStatus {
    data class Successful(val name: String, val sdkVersion: String, val adapterVersion: String) : NetworkStatus()
    data class MissingAdapter(val name: String, val error: String) : NetworkStatus()
}

internal class NetworkStatusService(
    private val x3mNetworkRepository: X3MNetworkRepository,
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) {

    /**
     * One status per partner, in their order: Successful when its adapter class loads, with the
     * versions that the init configuration's mediations give for a network of that name (empty
     * when none does); MissingAdapter otherwise.
     */
    fun getNetworksStatus(): List<NetworkStatus> {
        val networks = debuggingSuiteRepository.initConfiguration.mediations.flatMap { it.networks }
        return x3mNetworkRepository.getPartners().map { partner ->
            if (loads(partner.classname)) {
                val network = networks.firstOrNull { it.name == partner.name }
                NetworkStatus.Successful(partner.name, network?.sdkVersion.orEmpty(), network?.adapterVersion.orEmpty())
            } else {
                NetworkStatus.MissingAdapter(partner.name, "Adapter not found: ${partner.classname}")
            }
        }
    }

    private fun loads(classname: String): Boolean = try {
        Class.forName(classname)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
