/*
 * Checks in-app network testing from the X3M menu: the list of partners whose adapters are in the
 * app, starting a test on one and stopping it. Tapping a partner row opens a confirmation dialog,
 * and confirm() presses its positive button and runs the looper. A confirmed start returns to the
 * main menu, which then shows the partner under test, while a confirmed tap on the same row or the
 * menu's finish button ends it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.view.InAppNetworkTestingFragment
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.MainMenuFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InAppNetworkTestingTest {
    @get:Rule
    val sdk = SdkHost()

    @Before
    fun startSdk() = sdk.start("app-key-1")

    /** The X3M menu, with the in-app testing screen opened from it. */
    private fun openTesting(): DebuggingSuiteActivity {
        val suite = sdk.openSuite(isLoomit = false)
        suite.findViewById<View>(R.id.buttonInAppTesting).performClick()
        idle()
        return suite
    }

    /**
     * Builds the row for the index from the adapter, so each call shows the current state; a row
     * view read before a change is not updated.
     */
    private fun DebuggingSuiteActivity.row(index: Int): View =
        findViewById<ListView>(R.id.networksList).let { it.adapter.getView(index, null, it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idle()
    }

    @Test
    fun listsThePartnersWhoseAdaptersAreInTheApp() {
        val suite = openTesting()

        // Two adapters are listed, Facebook then IronSource, and with no test running the
        // under-test marker is hidden.
        assertEquals(2, suite.findViewById<ListView>(R.id.networksList).adapter.count)
        assertEquals("Facebook", suite.row(0).text(R.id.networkName))
        assertEquals("IronSource", suite.row(1).text(R.id.networkName))
        assertEquals(View.GONE, suite.row(0).findViewById<View>(R.id.networkUnderTest).visibility)
    }

    @Test
    fun aConfirmedTapStartsTheTestThatTheMenuShowsAndATapOnItStopsIt() {
        val suite = openTesting()
        // Row 1 is IronSource.
        suite.row(1).performClick()
        confirm()

        val menu = suite.supportFragmentManager.findFragmentById(R.id.com_weldedor_ds_container)
        assertTrue(menu is MainMenuFragment)
        assertEquals(View.VISIBLE, suite.findViewById<View>(R.id.containerSelectedPartner).visibility)
        assertEquals("IronSource", suite.findViewById<TextView>(R.id.containerSelectedPartnerPartnerName).text.toString())

        // Reopening the screen shows IronSource marked as under test; a confirmed tap on its row
        // stops the test.
        suite.findViewById<View>(R.id.buttonInAppTesting).performClick()
        idle()
        assertTrue(suite.supportFragmentManager.findFragmentById(R.id.com_weldedor_ds_container) is InAppNetworkTestingFragment)
        assertEquals(View.VISIBLE, suite.row(1).findViewById<View>(R.id.networkUnderTest).visibility)
        suite.row(1).performClick()
        confirm()
        assertEquals(View.GONE, suite.row(1).findViewById<View>(R.id.networkUnderTest).visibility)

        // started again, the menu's "Stop test" finishes it
        suite.row(1).performClick()
        confirm()
        // The finish button also asks for confirmation before it ends the test.
        suite.findViewById<View>(R.id.buttonFinishTest).performClick()
        confirm()
        assertEquals(View.GONE, suite.findViewById<View>(R.id.containerSelectedPartner).visibility)
    }
}
