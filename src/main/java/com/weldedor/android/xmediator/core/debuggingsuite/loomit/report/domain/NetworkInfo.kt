package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/** The partner networks as the X3M integration report shows them. */
internal sealed class NetworkInfo {
    /** Init ended in failure. */
    object Failed : NetworkInfo()

    /** Init has not ended yet. */
    object SdkNotInitialized : NetworkInfo()

    data class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>,
    ) : NetworkInfo() {
        fun hasNoAdapters(): Boolean = successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
}
