package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.internal.NetworkConfig

/** The ad networks that each mediation runs. */
internal interface NetworkRepository {
    /** The networks of [mediation]; none for a mediation that is not configured. */
    fun getNetworks(mediation: String): List<NetworkConfig>
}
