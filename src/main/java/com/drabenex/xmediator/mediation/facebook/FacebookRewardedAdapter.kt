/*
 * Adapts the Facebook rewarded video ad to the mediation RewardedAdapter contract. onLoad creates
 * a RewardedVideoAd for the placement, attaches an inner listener and an optional bid payload, and
 * starts the request. The SDK's callbacks then flow through RewardedListener to the load, show or
 * reward listener the base class holds at that moment. isReady, onShowed and onDestroy all use the
 * ad created by onLoad, so onLoad must run before any of them.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

internal class FacebookRewardedAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams,
) : RewardedAdapter() {

    /**
     * Assigned only in onLoad; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var rewardedVideoAd: RewardedVideoAd

    override fun isReady(): Boolean {
        // A loaded ad can later be invalidated by the SDK, so both flags are checked.
        return rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated
    }

    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onLoad placement ${params.placementId}" }

        // Each load builds a fresh ad, replacing any earlier instance without destroying it.
        rewardedVideoAd = RewardedVideoAd(applicationContext, params.placementId)
        val rewardedVideoAdConfig = buildLoadAdConfig(rewardedVideoAd, params.payload)
        rewardedVideoAd.loadAd(rewardedVideoAdConfig)
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call onShowed placement ${params.placementId}" }
        // A false result from show() means no callback will follow, so the failure is reported
        // here with a fixed reason.
        if (!rewardedVideoAd.show()) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with show false" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(reason = "fail_to_show"))
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Rewarded call destroy placement ${params.placementId}" }
        rewardedVideoAd.destroy()
    }

    private fun buildLoadAdConfig(ad: RewardedVideoAd, payload: String?): RewardedVideoAd.RewardedVideoLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) { "Rewarded buildLoadAdConfig placement ${params.placementId} with payload $payload" }

        return ad.buildLoadAdConfig()
            .withAdListener(RewardedListener())
            .apply {
                // A null payload builds the request without a bid.
                if (payload != null) withBid(payload)
            }
            .build()
    }

    // Without a show listener yet, an error belongs to the load phase.
    private fun isLoading() = showListener == null && loadListener != null

    private inner class RewardedListener : RewardedVideoAdListener {
        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Rewarded onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            // With only a load listener set, the error fails the load; once a show listener
            // exists, it fails the show instead.
            if (isLoading()) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
            } else {
                showListener?.onFailedToShow(AdapterShowError.ShowFailed(internalErrorCode = adError.errorCode))
            }
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onLoggingImpression placement ${params.placementId}" }
            // The SDK's single impression callback is reported both as the show and as the network
            // impression.
            showListener?.onShowed()
            showListener?.onNetworkImpression()
        }

        override fun onRewardedVideoCompleted() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoCompleted placement ${params.placementId}" }
            // The reward is granted only when the video completes, independent of the show
            // listener.
            rewardListener?.onEarnReward()
        }

        override fun onRewardedVideoClosed() {
            XMediatorLogger.debug(Category.facebook) { "Rewarded onRewardedVideoClosed placement ${params.placementId}" }
            showListener?.onDismissed()
        }
    }
}
