package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.internal.MediationConfig

/** The mediations of the init configuration, and whether the app holds each one's adapter. */
internal class MediationService(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    fun mediations(): List<MediationConfig> = debuggingSuiteRepository.initConfiguration.mediations

    /**
     * X3M is this SDK itself; any other mediation's adapter is the partner of its name, there when
     * its class loads.
     */
    fun hasAdapter(mediation: String): Boolean =
        mediation.equals(X3M, ignoreCase = true) || networkStatusService.getNetworksStatus()
            .any { it is NetworkStatus.Successful && it.name.equals(mediation, ignoreCase = true) }

    private companion object {
        const val X3M = "X3M"
    }
}
