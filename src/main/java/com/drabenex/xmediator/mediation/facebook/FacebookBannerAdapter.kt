/*
 * Wraps a Facebook Audience Network AdView as a mediation banner. load() builds a new AdView for
 * the placement, publishes it through view and starts loading it. The load config attaches the
 * shared adListener and adds a bid when a payload is present. Network callbacks are forwarded:
 * errors and successful loads go to loadListener, clicks and impressions go to showListener. A
 * listener that is still null when its callback fires loses the event, so the caller should assign
 * the listeners before calling load.
 */
package com.drabenex.xmediator.mediation.facebook

import android.content.Context
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.facebook.utils.facebook
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

internal class FacebookBannerAdapter(
    private val applicationContext: Context,
    private val params: FacebookLoadParams,
) : BannerAdapter {

    // region Adapter
    private var adView: AdView? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Holds the same AdView as adView once load has run, and stays null before that.
     */
    override var view: View? = null

    override fun load() {
        XMediatorLogger.debug(Category.facebook) { "Banner call load placement ${params.placementId}" }
        // Each call creates a fresh AdView and points both adView and view at it, so destroy only
        // ever acts on the most recent instance. The payload is given to the constructor and is
        // also used when building the load config.
        AdView(applicationContext, params.placementId, params.payload).also {
            adView = it
            view = it
            it.loadAd(it.buildLoadAdConfig(params.payload))
        }
    }

    /**
     * Impressions are reported from onLoggingImpression below through onNetworkImpression rather
     * than being inferred from the view being shown.
     */
    override var networkImpressionAware: Boolean = true

    override fun destroy() {
        XMediatorLogger.debug(Category.facebook) { "Banner call destroy placement ${params.placementId}" }
        // If load was never called, adView is null and destroy only logs.
        adView?.destroy()
    }

    /**
     * Extension on the AdView so its own config builder is used. adListener is a property
     * initialised at construction, so it already exists by the time load runs.
     */
    private fun AdView.buildLoadAdConfig(payload: String?): AdView.AdViewLoadConfig {
        XMediatorLogger.debug(Category.facebook) { "Banner buildLoadAdConfig placement ${params.placementId} with payload $payload" }
        return this.buildLoadAdConfig().apply {
            withAdListener(adListener)
            // A null payload produces a plain placement request with no bid attached.
            if (payload != null) withBid(payload)
        }.build()
    }

    private val adListener: AdListener = object : AdListener {
        override fun onError(ad: Ad?, error: AdError) {
            XMediatorLogger.info(Category.facebook) { "Banner onError placement ${params.placementId} with ${error.errorCode}/${error.errorMessage}" }
            // Any network error is reported as a load failure, even one arriving after a
            // successful load. Only the numeric code is passed on, and the message is logged.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(error.errorCode))
        }

        override fun onAdLoaded(ad: Ad) {
            XMediatorLogger.debug(Category.facebook) { "Banner onAdLoaded placement ${params.placementId}" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onAdClicked(ad: Ad?) {
            XMediatorLogger.debug(Category.facebook) { "Banner onAdClicked placement ${params.placementId}" }
            showListener?.onClicked()
        }

        override fun onLoggingImpression(ad: Ad?) {
            XMediatorLogger.debug(Category.facebook) { "Banner onLoggingImpression placement ${params.placementId}" }
            showListener?.onNetworkImpression()
        }
    }
    // endregion
}
