/*
 * Drives the Loomit menu of the debugging suite under Robolectric to check the AdQuality screen
 * and the ad simulation settings screen. Each test starts the SDK through the SdkHost rule with a
 * fixed app key. It then opens the suite with isLoomit set, taps a menu button and lets the main
 * looper run before reading views by id. State set in one step is read back later by reopening the
 * screen: the test mode toggle, the shared configuration in ServiceLocator and the saved
 * simulation settings all work this way. So the order of steps within a test matters.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdQualityAndSimulationTest {
    @get:Rule
    val sdk = SdkHost()

    /** Starts the SDK with the example configuration, as after a start of the app. */
    @Before
    fun startSdk() = sdk.start("app-key-1")

    /** The Loomit menu, with the screen of [button] opened from it. */
    private fun open(button: Int): DebuggingSuiteActivity {
        val suite = sdk.openSuite(isLoomit = true)
        suite.findViewById<View>(button).performClick()
        // Runs pending main-looper work so the screen for the tapped button is shown before the
        // caller reads its views.
        idle()
        return suite
    }

    private fun DebuggingSuiteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as not shown.
     */
    private fun DebuggingSuiteActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun adQualityShowsTheServiceAndItsTestModeChangeTakesEffectAtTheNextStart() {
        var suite = open(R.id.buttonAdQuality)
        assertEquals("AdQuality", suite.text(R.id.adQualityName))
        assertEquals("2.1.0", suite.text(R.id.adQualitySdkVersion))
        assertEquals("2.1.0.0", suite.text(R.id.adQualityAdapterVersion))
        assertEquals("Test mode off", suite.text(R.id.adQualityTestModeStatus))
        assertFalse(suite.shown(R.id.integrationToolsContainer))

        // Toggling test mode only shows a restart notice, and the status text stays off until the
        // SDK starts again.
        suite.findViewById<Button>(R.id.adQualityTestModeAction).performClick()
        idle()
        assertEquals("Restart the app to turn test mode on", suite.text(R.id.adQualityTestModeRestartNotice))
        assertEquals("Test mode off", suite.text(R.id.adQualityTestModeStatus))

        // Starting the SDK again stands for the next app start, when the saved test mode takes
        // effect and the integration tools appear.
        startSdk()
        suite = open(R.id.buttonAdQuality)
        assertEquals("Test mode on", suite.text(R.id.adQualityTestModeStatus))
        assertFalse(suite.shown(R.id.adQualityTestModeRestartNotice))
        val tools = suite.findViewById<LinearLayout>(R.id.integrationToolsContainer)
        // Three tool rows are expected, and the second one loads the rewarded_main placement,
        // which the test then expects to be ready.
        assertEquals(3, tools.childCount)
        assertEquals("Load rewarded_main", (tools.getChildAt(1) as Button).text.toString())
        tools.getChildAt(1).performClick()
        idle()
        assertTrue(ServiceLocator.interstitialAds.isReady("rewarded_main"))
    }

    @Test
    fun adQualityIsDisabledWithoutItInTheConfigurationAndNotInitializedBeforeTheStart() {
        // Dropping adQuality from the live configuration after the start is enough to show the
        // disabled state.
        ServiceLocator.initConfiguration = ServiceLocator.initConfiguration.copy(adQuality = null)
        val disabled = open(R.id.buttonAdQuality)
        assertTrue(disabled.shown(R.id.adQualityDisabledContainer))
        assertFalse(disabled.shown(R.id.adQualityEnabledContainer))

        // After the reset the SDK counts as not started, and that state wins over the disabled
        // one.
        ServiceLocator.reset()
        val notStarted = open(R.id.buttonAdQuality)
        assertTrue(notStarted.shown(R.id.adQualityNotInitializedContainer))
        assertFalse(notStarted.shown(R.id.adQualityDisabledContainer))
    }

    @Test
    fun adSimulationSettingsAreSavedWhenTheScreenPausesAndReadBack() {
        var suite = open(R.id.buttonAdSimulationConfig)
        suite.findViewById<Switch>(R.id.switchAdSimulation).isChecked = true
        assertTrue(suite.shown(R.id.containerLoadSimulation))
        assertTrue(suite.shown(R.id.textRestartRequired))
        suite.findViewById<EditText>(R.id.editLoadTime).setText("300")
        suite.findViewById<CheckBox>(R.id.checkDevelopMode).isChecked = true
        assertTrue(suite.shown(R.id.containerParameters))
        suite.findViewById<EditText>(R.id.editOpenTime).setText("120")
        suite.findViewById<Switch>(R.id.switchLoadError).isChecked = true
        suite.findViewById<CheckBox>(R.id.checkRewarded).isChecked = true
        // Checking the rewarded format turned the load error switch back off, so only one kind of
        // error is kept.
        assertFalse(suite.findViewById<Switch>(R.id.switchLoadError).isChecked)

        // Leaving through the home button pauses the screen, which is when the settings are saved
        // and the restart toast is shown.
        assertTrue(shadowOf(suite).clickMenuItem(android.R.id.home))
        idle()
        assertEquals("Restart the app to turn ad simulation on", ShadowToast.getTextOfLatestToast())
        assertTrue(DeveloperSettingsHelper.adSimulationEnabled)
        val params = DeveloperSettingsHelper.getAdSimulationLoadParams()
        assertEquals("300", params["load_time"])
        assertEquals("120", params["open_time"])
        assertEquals("true", params["develop_mode"])
        // Develop mode with the rewarded box checked gives present_error_ad_format=rewarded, and
        // load_error_code is absent because the load error switch ended up off.
        assertEquals("rewarded", params["present_error_ad_format"])
        assertFalse(params.containsKey("load_error_code"))

        suite = open(R.id.buttonAdSimulationConfig)
        assertTrue(suite.findViewById<Switch>(R.id.switchAdSimulation).isChecked)
        assertEquals("300", suite.findViewById<EditText>(R.id.editLoadTime).text.toString())
        assertTrue(suite.findViewById<CheckBox>(R.id.checkRewarded).isChecked)
        assertTrue(suite.shown(R.id.containerAdFormat))
        // Reopening fills the form from the saved settings, with the restart notice hidden, unlike
        // right after the switch was turned on.
        assertFalse(suite.shown(R.id.textRestartRequired))
    }
}
