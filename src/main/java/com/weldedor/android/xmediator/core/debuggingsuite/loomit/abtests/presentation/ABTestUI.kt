package com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.presentation

/** An A/B test with its groups. */
internal data class ABTestUI(
    val id: String,
    val name: String,
    val groups: List<ABGroupUI>,
)

/** A group of an A/B test; [isForced] when it is the group forced on the test. */
internal data class ABGroupUI(
    val name: String,
    val isForced: Boolean,
)
