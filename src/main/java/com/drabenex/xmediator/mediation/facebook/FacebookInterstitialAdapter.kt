/*
 * Wraps a Facebook Audience Network InterstitialAd behind the InterstitialAdapter base. onLoad
 * creates the ad and starts a load whose config carries a new listener and, when present, a bid
 * payload. onShowed calls show and onDestroy releases the ad. Listener callbacks send load results
 * to loadListener and display, click, dismiss and impression events to showListener. Errors are
 * routed by isLoading, which infers the phase from which listeners are set. interstitialAd is
 * lateinit, so isReady, onShowed and onDestroy throw UninitializedPropertyAccessException if
 * onLoad has not run first.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

internal class FacebookInterstitialAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams,
) : InterstitialAdapter() {

    // region Adapter
    private lateinit var interstitialAd: InterstitialAd

    /**
     * A loaded ad that the network has since invalidated reports not ready, so both conditions
     * must hold.
     */
    override fun isReady(): Boolean = interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated

    /**
     * Every call replaces interstitialAd with a new instance, and readiness and show then refer
     * only to that one.
     */
    override fun onLoad() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onLoad placement ${params.placementId}" }
        // Create the interstitial instance
        interstitialAd = InterstitialAd(applicationContext, params.placementId)
        // Load the interstitial
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig(params.payload))
    }

    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call onShowed placement ${params.placementId}" }
        // show() returns false when the ad cannot be displayed. That case is reported at once with
        // the fixed reason "fail_to_show". A successful display is reported later through
        // onInterstitialDisplayed instead.
        val isShowingAd = interstitialAd.show()
        if (!isShowingAd) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with fail to show false" }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(reason = "fail_to_show")
            )
        }
    }

    override fun onDestroy() {
        XMediatorLogger.debug(Category.facebook) { "Interstitial call destroy placement ${params.placementId}" }
        interstitialAd.destroy()
    }

    private fun InterstitialAd.buildLoadAdConfig(payload: String?): InterstitialAd.InterstitialLoadAdConfig {
        XMediatorLogger.debug(Category.facebook) { "Interstitial buildLoadAdConfig placement ${params.placementId} with payload $payload" }
        return this.buildLoadAdConfig().apply {
            // A new listener object is created for each config rather than one being shared for
            // the adapter's lifetime.
            withAdListener(createListener())
            if (payload != null) withBid(payload)
        }.build()
    }

    private fun createListener() = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDisplayed placement ${params.placementId}" }
            showListener?.onShowed()
        }

        override fun onAdClicked(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onInterstitialDismissed(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onInterstitialDismissed placement ${params.placementId}" }
            showListener?.onDismissed()
        }

        override fun onError(ad: Ad, adError: AdError) {
            XMediatorLogger.info(Category.facebook) { "Interstitial onError placement ${params.placementId} with ${adError.errorCode}/${adError.errorMessage}" }
            when {
                // For example, during load showListener is still null while loadListener is set,
                // so the error becomes a load failure. Once a showListener is assigned, the same
                // error code is reported as a show failure.
                isLoading() -> loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
                else -> showListener?.onFailedToShow(AdapterShowError.ShowFailed(adError.errorCode))
            }
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onAdLoaded placement ${params.placementId}" }
            // Success carries a default AdapterLoadInfo; readiness is checked separately through
            // isReady.
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onLoggingImpression(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Interstitial onLoggingImpression placement ${params.placementId}" }
            showListener?.onNetworkImpression()
        }

    }

    /**
     * Loading is inferred from listener assignment, not from the SDK's state. If both listeners
     * are null this returns false, and showListener?.onFailedToShow then does nothing, so the
     * error is only logged.
     */
    private fun isLoading() = showListener == null && loadListener != null
    // endregion
}
