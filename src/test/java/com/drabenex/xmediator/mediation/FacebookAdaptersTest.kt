/*
 * Drives the Facebook banner, interstitial and rewarded adapters through AdNetwork, with
 * AdapterEvents recording their callbacks. Each test loads, runs the main looper's queued work
 * with idle(), then shows or taps the ad and compares the full event list. AdNetwork.tapShowingAd
 * is expected to click the ad on screen and close it, which gives clicked and then dismissed, with
 * reward coming before dismissed for the rewarded ad.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper.getMainLooper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.RequestFailed
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError.ShowFailed
import com.drabenex.xmediator.mediation.facebook.FacebookBannerAdapter
import com.drabenex.xmediator.mediation.facebook.FacebookInterstitialAdapter
import com.drabenex.xmediator.mediation.facebook.FacebookLoadParams
import com.drabenex.xmediator.mediation.facebook.FacebookRewardedAdapter
import com.facebook.ads.AdNetwork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookAdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * A placement id with a bid payload; loads with these parameters are expected to succeed.
     */
    private val params = FacebookLoadParams("placement_1", "bid_payload")
    /**
     * An empty placement and no payload; every adapter is expected to fail its load with network
     * code 1001.
     */
    private val noPlacement = FacebookLoadParams("", null)

    /**
     * Tests call this after load, so that callbacks queued on the main looper reach the listeners
     * before the checks.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun bannerLoadsLogsItsImpressionOnScreenForwardsClicksAndStopsOnDestroy() {
        val events = AdapterEvents()
        val adapter = FacebookBannerAdapter(activity, params)
        adapter.loadListener = events
        adapter.showListener = events
        adapter.load()
        idle()
        // Attaching the view puts the banner on screen, which is where its impression is expected
        // to be logged.
        activity.setContentView(adapter.view)
        adapter.view!!.performClick()
        adapter.destroy()
        // This click comes after destroy and must not reach the listener, since the expected list
        // holds a single clicked.
        adapter.view!!.performClick()

        assertEquals(listOf("loaded", "impression", "clicked"), events.events)
    }

    @Test
    fun interstitialLoadsShowsOnceAndReportsEachEvent() {
        val events = AdapterEvents()
        val adapter = FacebookInterstitialAdapter(activity, params)
        // The interstitial and rewarded adapters take their listener as an argument instead of
        // through properties.
        adapter.load(events)
        idle()
        assertTrue(adapter.isReady())
        adapter.show(activity, events)
        AdNetwork.tapShowingAd()
        idle()

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "dismissed"), events.events)
        // After it has been shown, the interstitial no longer counts as ready.
        assertFalse(adapter.isReady())
        adapter.destroy()
    }

    @Test
    fun rewardedLoadsShowsAndRewardsBeforeItCloses() {
        val events = AdapterEvents()
        val adapter = FacebookRewardedAdapter(activity, params)
        adapter.load(events)
        idle()
        assertTrue(adapter.isReady())
        adapter.show(activity, events, events)
        AdNetwork.tapShowingAd()
        idle()

        assertEquals(listOf("loaded", "showed", "impression", "clicked", "reward", "dismissed"), events.events)
        adapter.destroy()
        // The rewarded adapter is expected to report not ready once it is destroyed.
        assertFalse(adapter.isReady())
    }

    @Test
    fun failedLoadReachesOnFailedToLoadWithTheNetworksCode() {
        val banner = AdapterEvents()
        FacebookBannerAdapter(activity, noPlacement).apply { loadListener = banner }.load()
        val interstitial = AdapterEvents()
        FacebookInterstitialAdapter(activity, noPlacement).load(interstitial)
        val rewarded = AdapterEvents()
        val rewardedAdapter = FacebookRewardedAdapter(activity, noPlacement)
        rewardedAdapter.load(rewarded)
        idle()

        val failed = listOf("failedToLoad ${RequestFailed(1001)}")
        assertEquals(failed, banner.events)
        assertEquals(failed, interstitial.events)
        assertEquals(failed, rewarded.events)
        assertFalse(rewardedAdapter.isReady())
    }

    @Test
    fun showWithoutALoadedAdFailsToShow() {
        val interstitial = AdapterEvents()
        // With no idle() between load and show, the load has not completed, so show is expected to
        // fail with reason fail_to_show.
        FacebookInterstitialAdapter(activity, params).apply { load(interstitial) }.show(activity, interstitial)
        val rewarded = AdapterEvents()
        FacebookRewardedAdapter(activity, params).apply { load(rewarded) }.show(activity, rewarded, rewarded)

        val failed = listOf("failedToShow ${ShowFailed(reason = "fail_to_show")}")
        assertEquals(failed, interstitial.events)
        assertEquals(failed, rewarded.events)
    }
}
