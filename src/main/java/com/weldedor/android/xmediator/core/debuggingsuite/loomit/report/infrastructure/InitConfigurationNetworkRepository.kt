/*
 * Looks up a mediation's networks in the repository's init configuration on each call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.NetworkConfig

/** Reads the mediations' networks from the init configuration at each call. */
internal class InitConfigurationNetworkRepository(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
) : NetworkRepository {
    /**
     * The first mediation of exactly that name is used; when none matches, the list is empty.
     */
    override fun getNetworks(mediation: String): List<NetworkConfig> =
        debuggingSuiteRepository.initConfiguration.mediations.firstOrNull { it.name == mediation }?.networks.orEmpty()
}
