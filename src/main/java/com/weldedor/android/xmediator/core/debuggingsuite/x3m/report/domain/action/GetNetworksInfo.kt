/*
 * Turns the init status stream into the X3M integration report's network info. Partner statuses
 * are computed again each time the status stream emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetInitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatusService
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model.InitializationStatus
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The partner networks, integrated or missing their adapter, as init stands: again when it ends. */
internal class GetNetworksInfo(
    private val debuggingSuiteRepository: DebuggingSuiteRepository,
    private val networkStatusService: NetworkStatusService,
) {
    /**
     * A new GetInitializationStatus is built on each call. Each status is mapped in the
     * collector's context, so the class loading inside getNetworksStatus runs there too.
     */
    operator fun invoke(): Flow<NetworkInfo> = GetInitializationStatus(debuggingSuiteRepository)().map { status ->
        when (status) {
            // While init runs there is nothing to report yet.
            InitializationStatus.InProgress -> NetworkInfo.SdkNotInitialized
            InitializationStatus.Failed -> NetworkInfo.Failed
            // Splits one status list by type and keeps partner order. Example: partners A (loads),
            // B (missing), C (loads) give Successful [A, C] and MissingAdapter [B].
            InitializationStatus.Succeeded -> networkStatusService.getNetworksStatus().let { statuses ->
                NetworkInfo.Success(
                    statuses.filterIsInstance<NetworkStatus.Successful>(),
                    statuses.filterIsInstance<NetworkStatus.MissingAdapter>(),
                )
            }
        }
    }
}
