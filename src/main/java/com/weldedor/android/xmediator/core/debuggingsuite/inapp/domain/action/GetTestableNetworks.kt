package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

/** The names of the networks that can be tested: after a successful init, the partners whose adapter is in the app. */
internal class GetTestableNetworks(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    operator fun invoke(): List<String> =
        if (debuggingSuiteRepository.initResult != InitResult.Success) {
            emptyList()
        } else {
            networkStatusService.getNetworksStatus().filterIsInstance<NetworkStatus.Successful>().map { it.name }
        }
}
