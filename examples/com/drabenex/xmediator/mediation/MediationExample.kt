/*
 * Drives four ad adapters in turn under Robolectric and gives each one an AdapterEvents that
 * records its events, then a final "destroyed" entry. The banners take both listeners as
 * properties before load(). The full-screen adapters take the load listener in load() and the show
 * listener in show(). After each load and each tap, idle() runs what was queued on the main
 * looper, so those events are recorded before the next step. Each banner's view is put into the
 * activity's content before performClick(), so the click lands on a shown banner.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper.getMainLooper
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.mediation.facebook.FacebookBannerAdapter
import com.drabenex.xmediator.mediation.facebook.FacebookInterstitialAdapter
import com.drabenex.xmediator.mediation.facebook.FacebookLoadParams
import com.drabenex.xmediator.mediation.facebook.FacebookRewardedAdapter
import com.drabenex.xmediator.mediation.ironsource.IronSourceBannerAdapter
import com.drabenex.xmediator.mediation.ironsource.IronSourceLoadParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import com.facebook.ads.AdNetwork
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/**
 * The README's mediation example, not a test (the default test run leaves it out). It does the part
 * of the mediation core that drives the adapters: makes each one with load params, gives it
 * listeners, loads, shows and destroys it, and prints each event. The user's tap is a click on the
 * banner's view or on the full-screen ad that shows.
 */
@RunWith(RobolectricTestRunner::class)
class MediationExample {
    /**
     * setup() takes this Robolectric activity through create, start and resume; every adapter here
     * uses it as its context and showing activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs every task queued on the main looper until the queue is empty; without it, work that
     * load() or a tap queued would not yet have reached the listeners.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun run() {
        val facebookBanner = AdapterEvents("Facebook banner")
        FacebookBannerAdapter(activity, FacebookLoadParams("banner_placement", "bid_payload")).run {
            loadListener = facebookBanner
            showListener = facebookBanner
            load()
            idle()
            activity.setContentView(view)
            // If load() left no view, !! throws here and ends the run rather than clicking
            // nothing.
            view!!.performClick()
            destroy()
        }
        facebookBanner.add("destroyed")

        val interstitial = AdapterEvents("Facebook interstitial")
        FacebookInterstitialAdapter(activity, FacebookLoadParams("interstitial_placement", null)).run {
            load(interstitial)
            idle()
            // Records whether the load filled before show() is called.
            interstitial.add("ready: ${isReady()}")
            show(activity, interstitial)
            // The user's tap on the full-screen ad that show() put up; the idle() after it lets
            // the resulting events reach the listeners.
            AdNetwork.tapShowingAd()
            idle()
            destroy()
        }
        interstitial.add("destroyed")

        val rewarded = AdapterEvents("Facebook rewarded")
        FacebookRewardedAdapter(activity, FacebookLoadParams("rewarded_placement", "bid_payload")).run {
            load(rewarded)
            idle()
            rewarded.add("ready: ${isReady()}")
            // rewarded is passed twice because AdapterEvents fills both listener parameters of
            // this show().
            show(activity, rewarded, rewarded)
            AdNetwork.tapShowingAd()
            idle()
            destroy()
        }
        rewarded.add("destroyed")

        val ironSource = AdapterEvents("IronSource banner")
        // runBlocking waits on this thread for the suspend checkInit, so its result is recorded
        // before the banner is built.
        ironSource.add("init: ${runBlocking { IronSourceSdkInitChecker.checkInit(IronSourceBannerAdapter::class.java) }}")
        // The banner holds the activity only through a WeakReference and asks for the 300 by 250
        // dp Mrec size.
        IronSourceBannerAdapter(WeakReference(activity), IronSourceLoadParams("instance_1"), BannerSize.Mrec).run {
            loadListener = ironSource
            showListener = ironSource
            load()
            idle()
            activity.setContentView(view)
            view!!.performClick()
            destroy()
        }
        ironSource.add("destroyed")
    }
}
