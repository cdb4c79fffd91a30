/*
 * Checks the event viewer, which lists the ad events the SDK records: ads are loaded and shown
 * through XMediatorAds against the example config, then the suite is opened on the X3M menu and
 * its event list read row by row. rows() renders each adapter position and joins only the visible
 * placement, name and issue texts with " | ", so a hidden issues line leaves no trailing
 * separator. Tapping a row switches the same list to that placement's events, newest first, and
 * the second test drives the process lifecycle by hand to check when the elapsed-time labels
 * refresh.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.api.XMediatorAds
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventViewerTest {
    @get:Rule
    val sdk = SdkHost()
    /**
     * Set by openEventViewer, which each test calls before reading rows.
     */
    private lateinit var suite: DebuggingSuiteActivity

    @Before
    fun startSdk() = sdk.start()

    /** Opens the suite on the X3M menu and its event viewer. */
    private fun openEventViewer() {
        suite = sdk.openSuite()
        suite.findViewById<View>(R.id.buttonEventViewer).performClick()
        idle()
    }

    /**
     * Builds a fresh view for the position from the adapter, so it reflects the data at call time
     * rather than what the list has laid out.
     */
    private fun row(position: Int) = suite.findViewById<ListView>(R.id.eventsList).let { it.adapter.getView(position, null, it) }

    private fun rows() = (0 until suite.findViewById<ListView>(R.id.eventsList).adapter.count).map {
        row(it).text(R.id.viewerEventPlacement, R.id.viewerEventName, R.id.viewerEventIssues)
    }

    private fun View.text(vararg ids: Int) =
        ids.map { findViewById<TextView>(it) }.filter { it.isVisible }.joinToString(" | ") { it.text }

    @Test
    fun listsTheLatestEventOfEachPlacementAndItsDetailListsAndSharesAllItsEvents() {
        // The interstitial is loaded and the looper run before show so it is ready; the rewarded
        // and app-open loads then run together, and the nowhere placement ends with no fill.
        XMediatorAds.interstitial.load("interstitial_main")
        idle()
        XMediatorAds.interstitial.show("interstitial_main", sdk.host)
        XMediatorAds.rewarded.load("rewarded_main")
        XMediatorAds.appOpen.load("nowhere")
        idle()
        openEventViewer()

        // One row per placement with its latest event: the shown interstitial ends at Dismiss and
        // carries one health-check issue, the unfilled app-open ends at its failed load.
        assertEquals(
            listOf(
                "nowhere · AppOpen | Load failed: No fill",
                "rewarded_main · Rewarded · IronSource | Fill: IronSource",
                "interstitial_main · Interstitial · Facebook | Dismiss | 1 health-check issue",
            ),
            rows(),
        )
        XMediatorAds.rewarded.show("rewarded_main", sdk.host)
        idle()
        // Showing the rewarded ad moves its row to the top, with Dismiss as its latest event.
        assertEquals("rewarded_main · Rewarded · IronSource | Dismiss", rows()[0])

        // Position 2 is still the interstitial; tapping it lists its five events newest first,
        // each carrying the issue.
        row(2).performClick()
        idle()
        assertEquals(
            listOf("Dismiss", "Impression", "Show", "Fill: Facebook", "Load").map { "interstitial_main · Interstitial · Facebook | $it | 1 health-check issue" },
            rows(),
        )
        // Share exports all events of the opened placement, here including the Impression of the
        // fb_inter_1 ad unit, inside the same nested intent.
        assertTrue(shadowOf(suite).clickMenuItem(R.id.action_share))
        idle()
        val shared = shadowOf(suite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.contains("\"adUnit\": \"fb_inter_1\"") && shared.contains("\"eventName\": \"Impression\""))
    }

    @Test
    fun detailRowsKeepTheirElapsedTimeCurrentOnlyWhileTheAppIsInTheForeground() {
        // ProcessLifecycleOwner's lifecycle is a LifecycleRegistry, so the test can move the app
        // between foreground and background by hand.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        XMediatorAds.interstitial.load("interstitial_main")
        idle()
        openEventViewer()
        row(0).performClick()
        idle()
        // The same row view is kept and reread, so a change in its text can only come from the
        // viewer updating it in place.
        val row = row(0)
        val shown = row.text(R.id.viewerEventElapsed)
        // The real sleep lets more than a second of wall time pass, and idleFor then runs the
        // looper tasks due within one second, such as the one that updates the label.
        Thread.sleep(1100)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        val refreshed = row.text(R.id.viewerEventElapsed)
        assertNotEquals(shown, refreshed)

        // Once stopped, the same wait must leave the label unchanged, and moving back to ON_START
        // does not redraw it before the assertion.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle()
        Thread.sleep(1100)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        assertEquals(refreshed, row.text(R.id.viewerEventElapsed))
    }
}
