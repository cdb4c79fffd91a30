package com.weldedor.android.xmediator.core.api

/**
 * The SDK's rewarded ads ([XMediatorAds.getRewarded]): a shown ad earns its reward before it is
 * dismissed.
 */
class RewardedAds internal constructor() : FullscreenAds<RewardedAds.Listener>() {

    interface Listener : FullscreenAds.Listener {
        fun onEarnedReward(placementId: String)
    }

    override fun onCompleted(listener: Listener, placementId: String) {
        listener.onEarnedReward(placementId)
    }
}
