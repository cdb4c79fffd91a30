/*
 * Runs the integration reports, testing tools and A/B test screens of both suite menus, Loomit and
 * X3M, under Robolectric with the SDK started by the SdkHost rule. Tests that need another
 * configuration write JSON to a file in the TemporaryFolder rule and pass its path to start.
 * Helpers tap views by id or by shown text, confirm the latest dialog and read report rows as
 * space-joined text. Each helper runs the main looper so the next screen is drawn before it is
 * read. In the A/B test case the order of steps matters, since forcing a group, leaving the screen
 * and resetting each change what the menu banner shows.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.mediation.applovin.max.maxDebuggerOpenedWith
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerState
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.MainMenuFragment
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.X3MPartner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The integration reports, the testing tools and the A/B tests, opened from the suite's menus. */
@RunWith(RobolectricTestRunner::class)
class ReportsAndABTestsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val sdk = SdkHost()

    /**
     * Writes the JSON to a new empty file and returns its path, the form sdk.start takes for
     * config.
     */
    private fun configFile(json: String) = folder.newFile().apply { writeText(json) }.path

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.visibility(id: Int) = findViewById<View>(id).visibility

    /** Taps the text view that shows [text] on screen. */
    private fun Activity.clickText(text: String) {
        // Searches the view tree depth-first in child order and returns the first TextView whose
        // text matches exactly.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> view.children.firstNotNullOfOrNull(::find)
            else -> null
        }
        // Fails with a NullPointerException when no view on screen shows the text.
        find(window.decorView)!!.performClick()
        idle()
    }

    private fun confirmDialog() {
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idle()
    }

    /** Name, SDK version and adapter version of each row in the container [id]. */
    private fun Activity.rows(id: Int) = findViewById<ViewGroup>(id).children.map { row ->
        listOf(R.id.tv_network_name, R.id.tv_sdk_version, R.id.tv_adapter_version, R.id.tv_adapter_error)
            .mapNotNull { row.findViewById<TextView>(it)?.text }.joinToString(" ")
    }.toList()

    @Test
    fun loomitReportShowsTheExamplesMediationAndItsDebuggerOpensTheX3MSuite() {
        sdk.start()
        val suite = sdk.openSuite(isLoomit = true)
        suite.click(R.id.buttonIntegrationReport)

        // The Loomit report has a single tab, for X3M, and shows no adapter version line for it.
        assertEquals(listOf("X3M"), suite.findViewById<LinearLayout>(R.id.tabContainer).children.map { (it as Button).text.toString() }.toList())
        assertEquals("1.179.0", suite.text(R.id.tvMediationSdkVersion))
        assertEquals(View.GONE, suite.visibility(R.id.tvMediationAdapterVersion))
        assertEquals(listOf("Facebook 6.17.0 6.17.0.0", "IronSource 8.4.0 8.4.0.0"), suite.rows(R.id.recyclerView))

        suite.click(R.id.fabDebugger)
        // The debugger tap starts another activity, and building it from the started intent shows
        // it is the X3M suite at its main menu.
        val x3m = Robolectric.buildActivity(DebuggingSuiteActivity::class.java, shadowOf(suite).nextStartedActivity).setup().get()
        assertTrue(x3m.supportFragmentManager.findFragmentById(R.id.com_weldedor_ds_container) is MainMenuFragment)
    }

    @Test
    fun x3mReportShowsTheExamplesIntegratedNetworksOnceAndSharesThem() {
        sdk.start()
        val suite = sdk.openSuite(isLoomit = false)
        suite.click(R.id.buttonIntegrationReport)

        assertEquals(listOf("Facebook 6.17.0 6.17.0.0", "IronSource 8.4.0 8.4.0.0"), suite.rows(R.id.sdk_integrations))
        assertEquals(View.GONE, suite.visibility(R.id.x3m_missing_integrations_view))
        assertTrue(shadowOf(suite).clickMenuItem(R.id.action_share))
        idle()
        // Share starts a chooser, and its EXTRA_INTENT holds the share intent that carries the
        // report text.
        val shared = shadowOf(suite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"name\": \"IronSource\""))
    }

    @Test
    fun anAdapterWhoseClassDoesNotLoadShowsAsMissingInBothReports() {
        val levelPlay = "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation"
        // LevelPlay is the only mediation listed, and its partner class is the one the test
        // expects not to load. Facebook's partner is still configured.
        sdk.start(config = configFile("""{"mediations": [{"name": "LevelPlay", "sdkVersion": "8.4.0", "networks": []}],
            "partners": [{"name": "Facebook", "classname": "com.drabenex.xmediator.mediation.facebook.FacebookBannerAdapter"},
                         {"name": "LevelPlay", "classname": "$levelPlay"}]}"""))

        val loomit = sdk.openSuite(isLoomit = true)
        loomit.click(R.id.buttonIntegrationReport)
        // The Loomit report names the missing adapter, hides the SDK details and disables the
        // debugger button.
        assertEquals("Missing LevelPlay adapter", loomit.text(R.id.tvMissingAdapter))
        assertEquals(View.GONE, loomit.visibility(R.id.sdkInfoContainer))
        assertFalse(loomit.findViewById<View>(R.id.fabDebugger).isEnabled)

        val x3m = sdk.openSuite(isLoomit = false)
        x3m.click(R.id.buttonIntegrationReport)
        // Facebook's version texts are empty, so its row joins as the name followed by two spaces.
        // The LevelPlay row shows the adapter error with its class name instead.
        assertEquals(listOf("Facebook  "), x3m.rows(R.id.sdk_integrations))
        assertEquals(listOf("LevelPlay Adapter not found: $levelPlay"), x3m.rows(R.id.adapter_missing_integrations))
    }

    @Test
    fun testingToolsListOnlyAToolWhosePartnerIsConfiguredAndWhoseAdapterLoads() {
        // MAX and LevelPlay are the only partners configured, so only their tools could be listed.
        val max = X3MPartner("MAX", "com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork")
        val levelPlay = X3MPartner("LevelPlay", "com.drabenex.xmediator.mediation.levelplay.XMediatorLevelPlayMediation")
        sdk.start(config = configFile("""{"partners": [{"name": "MAX", "classname": "${max.classname}"},
            {"name": "LevelPlay", "classname": "${levelPlay.classname}"}]}"""))
        val suite = sdk.openSuite(isLoomit = false)
        // Records the thread that adds each tool's button, as the screen's list gets them.
        val addedOn = mutableListOf<Thread>()
        // The listener follows the views added to the container and attaches itself to any
        // toolsContainer inside them. That way each button added to the tool list is recorded
        // together with the thread that added it.
        suite.findViewById<ViewGroup>(R.id.com_weldedor_ds_container).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                if (parent.id == R.id.toolsContainer) addedOn += Thread.currentThread()
                else child.findViewById<ViewGroup>(R.id.toolsContainer)?.setOnHierarchyChangeListener(this)
            }
            override fun onChildViewRemoved(parent: View, child: View) = Unit
        })
        suite.click(R.id.buttonTestingTools)

        // Exactly one button is added, and it is added on the main thread.
        assertEquals(listOf(suite.mainLooper.thread), addedOn)
        val buttons = suite.findViewById<LinearLayout>(R.id.toolsContainer).children.map { it as Button }.toList()
        // Only the MAX tool is listed, and LevelPlay gives none.
        assertEquals(listOf(suite.getString(R.string.com_weldedor_string_button_testing_tools_max)), buttons.map { it.text.toString() })
        buttons[0].performClick()
        // Tapping the MAX tool opens its debugger with this activity.
        assertSame(suite, maxDebuggerOpenedWith)

        // With only LevelPlay saved as a partner, the service finds no tools at all.
        ServiceLocator.x3mNetworkRepository.save(listOf(levelPlay))
        assertEquals(emptyList<Any>(), ServiceLocator.testingToolsService.fetchTestingTools())
    }

    @Test
    fun aGroupForcedOnTheExamplesTestShowsInTheMenuBannerAndTappingItAgainResetsIt() {
        sdk.start()
        val suite = sdk.openSuite(isLoomit = true)
        suite.click(R.id.buttonABTesting)
        // The A/B screen loaded the example's test, named Waterfall.
        assertEquals(View.VISIBLE, suite.visibility(R.id.subtitleSuccess))
        assertEquals("Waterfall", suite.text(R.id.abTestName))

        // Tapping a group asks for confirmation, and only after that is the group stored under
        // waterfall_2024.
        suite.clickText("bidding")
        confirmDialog()
        assertEquals("bidding", ServiceLocator.abTestService.forcedGroup("waterfall_2024"))
        shadowOf(suite).clickMenuItem(android.R.id.home)
        idle()
        // The menu banner shows the forced group in upper case, with one mediator icon.
        assertEquals("BIDDING", suite.text(R.id.forcedGroup))
        assertEquals(1, suite.findViewById<LinearLayout>(R.id.mediatorIconsContainer).childCount)
        // Just forced: the menu banner's undo resets it without asking, and so does tapping the group again.
        assertEquals("Undo BIDDING", suite.text(R.id.buttonResetABTest))
        // Undo right after forcing clears the group without a dialog and hides the banner.
        suite.click(R.id.buttonResetABTest)
        assertNull(ServiceLocator.abTestService.forcedGroup("waterfall_2024"))
        assertEquals(View.GONE, suite.visibility(R.id.containerSelectedPartner))

        suite.click(R.id.buttonABTesting)
        suite.clickText("bidding")
        confirmDialog()
        // Tapping the group that was forced during this visit resets it without a dialog.
        suite.clickText("bidding")
        assertNull(ServiceLocator.abTestService.forcedGroup("waterfall_2024"))

        // Forced before: the reset is confirmed first, and the menu then asks for a restart.
        ServiceLocator.abTestService.forceGroup("waterfall_2024", "control")
        shadowOf(suite).clickMenuItem(android.R.id.home)
        idle()
        suite.click(R.id.buttonABTesting)
        suite.clickText("control")
        // This reset goes through the dialog and leaves the restart banner in its after-reset
        // state.
        confirmDialog()
        assertNull(ServiceLocator.abTestService.forcedGroup("waterfall_2024"))
        assertEquals(RestartBannerState.AFTER_RESET, RestartBannerStateStore.state.value)
    }
}
