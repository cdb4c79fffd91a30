/*
 * Wraps an ironSource demand-only banner behind the mediation BannerAdapter interface. load()
 * checks that the activity is still alive and that no other banner of this adapter holds the same
 * instance id, then creates the ironSource layout, exposes it as view and starts the network load.
 * Results arrive through the private listener, which passes the load outcome to loadListener and
 * show and click events to showListener. Because adunitsInUse is shared by every instance,
 * destroy() must run before another adapter can load the same instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.view.View

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError

import java.lang.ref.WeakReference

class IronSourceBannerAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val loadParams: IronSourceLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    companion object {
        // Instance ids currently held by a banner of this adapter
        internal val adunitsInUse = HashSet<String>()
    }

    private var ironSourceBanner: ISDemandOnlyBannerLayout? = null
    /**
     * Set only by the instance that claimed the id, so destroy() on an adapter that was rejected
     * never frees an id another adapter holds.
     */
    private var wasAdded = false

    override var networkImpressionAware: Boolean = false
    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    override fun load() {
        XMediatorLogger.debug(Category.ironSource) { "onLoad" }

        val activity = activityWeakReference.get()
        // The activity is held weakly, so it may already have been collected; the load then fails
        // without touching ironSource.
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorMessage = "MISSING_ACTIVITY"
                )
            )
            return
        } else if (adunitsInUse.contains(loadParams.instanceId)) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorMessage = "ALREADY_LOADED"
                )
            )
            return
        }
        // The id is claimed before the network load starts, so it stays reserved even if the load
        // later fails, until destroy().
        wasAdded = true
        adunitsInUse.add(loadParams.instanceId)
        ironSourceBanner = IronSource.createBannerForDemandOnly(activity, bannerSize.toAdSize())
        ironSourceBanner?.setBannerDemandOnlyListener(listener)
        // The layout is exposed as view before loading, so the caller can attach it once onLoaded
        // arrives.
        view = ironSourceBanner
        IronSource.loadISDemandOnlyBanner(activity, ironSourceBanner, loadParams.instanceId)
    }

    override fun destroy() {
        XMediatorLogger.info(Category.ironSource) { "onDestroy" }

        if (wasAdded) {
            adunitsInUse.remove(loadParams.instanceId)
            IronSource.destroyISDemandOnlyBanner(loadParams.instanceId)
        }
        // Resetting the flag makes a repeated destroy() leave the shared set and the ironSource
        // banner alone.
        wasAdded = false
        ironSourceBanner?.removeBannerListener()
        ironSourceBanner = null
    }

    private fun BannerSize.toAdSize(): ISBannerSize = when (this) {
        BannerSize.Phone -> ISBannerSize.BANNER
        BannerSize.Mrec -> ISBannerSize.RECTANGLE
        // Only Tablet uses the BannerSize's own width and height; any size not matched falls back
        // to the standard banner.
        BannerSize.Tablet -> ISBannerSize(width, height)
        else -> ISBannerSize.BANNER
    }

    /**
     * Initialized during construction, so it is already set by the time load() registers it.
     */
    private val listener = object : ISDemandOnlyBannerListener {
        override fun onBannerAdLoaded(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onLoad" }
            loadListener?.onLoaded(AdapterLoadInfo())
        }

        override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
            XMediatorLogger.info(Category.ironSource) { "onFailedToLoad ${error?.errorCode}" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = error?.errorCode,
                    errorReason = error?.errorMessage
                )
            )
        }

        override fun onBannerAdShown(instanceId: String?) {
            showListener?.onShowed()
        }

        override fun onBannerAdClicked(instanceId: String?) {
            XMediatorLogger.debug(Category.ironSource) { "onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerAdLeftApplication(instanceId: String?) {
            XMediatorLogger.info(Category.ironSource) { "onBannerAdLeftApplication" }
        }
    }
}
