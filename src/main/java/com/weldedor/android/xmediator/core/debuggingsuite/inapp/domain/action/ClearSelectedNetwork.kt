/*
 * Removes the saved network name, so selectedNetwork collectors receive null once the preference
 * change is reported.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

/** Ends the running in-app network test. */
internal class ClearSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    operator fun invoke() = selectedNetworkRepository.clear()
}
