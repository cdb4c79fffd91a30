package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

/**
 * A row of the event viewer: an ad event of [placementId], with the network that the init answer
 * gives the placement and the number of health-check issues that name it.
 */
internal data class ViewerEventUI(
    val placementId: String,
    val adType: String,
    val network: String?,
    val eventName: String,
    val detail: String?,
    val time: Long,
    val issueCount: Int,
)
