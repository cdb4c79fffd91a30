package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.ViewerEventUI

/** A placement as the init answer gives it, with its events, the most recent first. */
internal data class PlacementDetailsUI(
    val placementId: String,
    val mediation: String?,
    val network: String?,
    val adUnit: String?,
    val detailEvents: List<ViewerEventUI>,
)
