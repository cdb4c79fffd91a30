package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

/** An A/B test whose group is forced, with the mediations that the group runs. */
internal data class ForcedABTestUI(
    val abTestId: String,
    val group: String,
    val mediators: List<MediatorIconUI>,
)
