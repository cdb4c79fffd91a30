package com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.SelectedNetworkRepository

/** Starts an in-app test of the network [name]: it becomes the selected network. */
internal class SaveSelectedNetwork(private val selectedNetworkRepository: SelectedNetworkRepository) {
    operator fun invoke(name: String) = selectedNetworkRepository.save(name)
}
