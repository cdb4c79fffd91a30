/*
 * Passes on the repository's flow: the saved network name first, then each change, and null when
 * no name is saved.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository
import kotlinx.coroutines.flow.Flow

internal class GetSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    operator fun invoke(): Flow<String?> = selectedNetworkRepository.selectedNetwork()
}
