/*
 * Tests the IronSource banner adapter and the SDK init checker, with AdapterEvents recording
 * callbacks. banner() builds an adapter over a weak reference to one activity and wires both of
 * its listeners to the same recorder. The cases are a normal load and click, load failures from a
 * missing activity and from the network, one live banner per instance id, the measured size for
 * each BannerSize, and a checker that accepts only the first class it is given.
 */
package com.drabenex.xmediator.mediation

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View.MeasureSpec.UNSPECIFIED
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.RequestFailed
import com.drabenex.xmediator.mediation.ironsource.IronSourceBannerAdapter
import com.drabenex.xmediator.mediation.ironsource.IronSourceLoadParams
import com.drabenex.xmediator.mediation.ironsource.IronSourceSdkInitChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class IronSourceAdaptersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * The size defaults to Phone; passing a recorder in lets a test read that banner's events
     * afterwards.
     */
    private fun banner(instanceId: String, size: BannerSize = BannerSize.Phone, events: AdapterEvents = AdapterEvents()) =
        IronSourceBannerAdapter(WeakReference(activity), IronSourceLoadParams(instanceId), size).apply {
            loadListener = events
            showListener = events
        }

    @Test
    fun bannerLoadsIsShownOnScreenForwardsClicksAndStopsOnDestroy() {
        val events = AdapterEvents()
        val adapter = banner("instance_1", events = events)
        adapter.load()
        idle()
        activity.setContentView(adapter.view)
        adapter.view!!.performClick()
        adapter.destroy()
        adapter.view!!.performClick()

        // On screen the banner reports showed, and the click made after destroy is expected to be
        // dropped.
        assertEquals(listOf("loaded", "showed", "clicked"), events.events)
    }

    @Test
    fun loadFailuresReachOnFailedToLoad() {
        val noActivity = AdapterEvents()
        // A WeakReference to null stands for an activity that is gone, and the load fails with
        // MISSING_ACTIVITY.
        IronSourceBannerAdapter(WeakReference<Activity>(null), IronSourceLoadParams("instance_1"), BannerSize.Phone)
            .apply { loadListener = noActivity }.load()
        val network = AdapterEvents()
        // An empty instance id makes the network answer 606 with the reason "No ads to show".
        banner("", events = network).load()
        idle()

        assertEquals(listOf("failedToLoad ${RequestFailed(errorMessage = "MISSING_ACTIVITY")}"), noActivity.events)
        assertEquals(listOf("failedToLoad ${RequestFailed(606, errorReason = "No ads to show")}"), network.events)
    }

    @Test
    fun anInstanceIdInUseIsRefusedUntilItsBannerIsDestroyed() {
        // first holds instance_2 from here until its destroy below.
        val first = banner("instance_2").apply { load() }
        val refused = AdapterEvents()
        val second = banner("instance_2", events = refused)
        second.load()
        // Destroying the refused banner does not free the id, as the next load is still refused.
        second.destroy()
        val afterRefusal = AdapterEvents()
        banner("instance_2", events = afterRefusal).load()
        first.destroy()
        val afterDestroy = AdapterEvents()
        // Only after first is destroyed can a new banner load instance_2 and report loaded.
        val third = banner("instance_2", events = afterDestroy).apply { load() }
        idle()
        // Destroying third leaves instance_2 free again.
        third.destroy()

        val alreadyLoaded = listOf("failedToLoad ${RequestFailed(errorMessage = "ALREADY_LOADED")}")
        assertEquals(alreadyLoaded, refused.events)
        assertEquals(alreadyLoaded, afterRefusal.events)
        assertEquals(listOf("loaded"), afterDestroy.events)
    }

    @Test
    fun bannerSizesMapToIronSourceSizes() {
        // the banner view measures itself at its IronSource size (dp, at the test device's density 1)
        fun sizeFor(size: BannerSize): List<Int> {
            val adapter = banner("size", size).apply { load() }
            // The adapter is destroyed before measuring, and its view is still expected to keep
            // the size it was given.
            adapter.destroy()
            val view = adapter.view!!.apply { measure(UNSPECIFIED, UNSPECIFIED) }
            return listOf(view.measuredWidth, view.measuredHeight)
        }
        assertEquals(listOf(320, 50), sizeFor(BannerSize.Phone))
        assertEquals(listOf(300, 250), sizeFor(BannerSize.Mrec))
        assertEquals(listOf(728, 90), sizeFor(BannerSize.Tablet))
        // An adaptive size of 400 by 60 is expected to fall back to the phone size of 320 by 50.
        assertEquals(listOf(320, 50), sizeFor(BannerSize.Adaptive(400, 60)))
    }

    @Test
    fun initCheckerRemembersTheFirstClassAndRefusesAnother() = runBlocking {
        // The same class passed twice succeeds both times; a different class then gets
        // ReInitialization.
        assertEquals(Either.Success(Unit), IronSourceSdkInitChecker.checkInit(IronSourceBannerAdapter::class.java))
        assertEquals(Either.Success(Unit), IronSourceSdkInitChecker.checkInit(IronSourceBannerAdapter::class.java))
        assertEquals(Either.Error(AdapterLoadError.ReInitialization), IronSourceSdkInitChecker.checkInit(String::class.java))
    }
}
