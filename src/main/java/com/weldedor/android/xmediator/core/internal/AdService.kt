package com.weldedor.android.xmediator.core.internal

/** The SDK's ads as one service: the placements that the init configuration fills, and their load. */
internal class AdService {
    val placementIds: List<String> get() = ServiceLocator.initConfiguration.placements.map { it.id }

    fun load(placementId: String) = ServiceLocator.interstitialAds.load(placementId)
}
