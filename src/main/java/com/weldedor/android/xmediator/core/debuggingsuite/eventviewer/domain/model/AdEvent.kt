package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.model

/**
 * One event of an ad of [placementId]: [adType] is its format (Interstitial, Rewarded, AppOpen),
 * [time] the wall-clock milliseconds when it happened, [detail] the network that filled it or why
 * it failed.
 */
internal data class AdEvent(
    val placementId: String,
    val adType: String,
    val type: AdEventType,
    val time: Long,
    val detail: String? = null,
)

internal enum class AdEventType(val label: String) {
    LOAD("Load"),
    FILL("Fill"),
    LOAD_FAILED("Load failed"),
    SHOW("Show"),
    SHOW_FAILED("Show failed"),
    IMPRESSION("Impression"),
    DISMISS("Dismiss"),
}
