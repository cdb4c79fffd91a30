/*
 * Drives the debugging suite's menus under Robolectric against an SDK started with app key
 * app-key-1 and user id user-42, checking what each screen shows and where its buttons lead. Each
 * test opens a fresh DebuggingSuiteActivity through the SdkHost rule, then taps views through
 * click(), which runs the main looper after every tap so fragment transactions and posted SDK work
 * settle before assertions read the views. The restart-banner store is cleared before the SDK
 * starts so one test's A/B reset state does not carry into the next, and the last test resets the
 * service locator to see the screens with no started SDK.
 */
package com.weldedor.android.xmediator.core.debuggingsuite

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.EventViewerFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.view.UserInfoFragment
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation.RestartBannerStateStore
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.view.LoomitMainMenuFragment
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.MainMenuFragment
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.view.PrivacySettingsFragment
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DebuggingSuiteShellTest {
    @get:Rule
    val sdk = SdkHost()

    @Before
    fun startSdk() {
        // Cleared before starting so a banner state left by an earlier test cannot change what the
        // Loomit menu shows; the rule clears it again afterwards.
        RestartBannerStateStore.clear()
        // setTest(true) is what the user-info screen later reports as "Test: true", and user-42 is
        // the id it shows.
        val settings = InitSettings.Builder().setTest(true)
            .setUserProperties(UserProperties().apply { userId = "user-42" }).build()
        // start() resets the service locator, points the config property at the example init
        // answer and runs the looper, so the SDK is initialised before any test body runs.
        sdk.start("app-key-1", settings)
    }

    /**
     * The fragment currently in the suite's container; the !! fails the test at once if no screen
     * is attached.
     */
    private fun DebuggingSuiteActivity.screen(): Fragment = supportFragmentManager.findFragmentById(R.id.com_weldedor_ds_container)!!

    private fun DebuggingSuiteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A click only posts the fragment transaction and SDK work, so idle() runs the main looper to
     * let the new screen attach before the caller reads it.
     */
    private fun DebuggingSuiteActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun loomitMenuShowsTheStartedSdksAppInfoAndSharesIt() {
        val suite = sdk.openSuite(isLoomit = true)

        assertTrue(suite.screen() is LoomitMainMenuFragment)
        assertEquals("App key: app-key-1", suite.text(R.id.textAppKey))
        // The bundle id follows the activity's own package name, so this holds whatever
        // application id the test build uses.
        assertEquals("Bundle id: ${suite.packageName}", suite.text(R.id.textBundleId))
        assertEquals("App version: 2.43.22", suite.text(R.id.textAppVersion))
        // No in-app partner test has been started, so the selected-partner box stays hidden.
        assertEquals(View.GONE, suite.findViewById<View>(R.id.containerSelectedPartner).visibility)
        suite.click(R.id.buttonShareAppInfo)
        // Sharing starts a wrapping intent whose EXTRA_INTENT carries the intent with the shared
        // text, so the text is read from that nested intent.
        val shared = shadowOf(suite).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("\"appKey\": \"app-key-1\""))
    }

    @Test
    fun eachMenuButtonOpensItsScreenAndUpGoesBack() {
        // the buttons whose screens no other test opens
        sdk.openSuite(isLoomit = true).assertOpens(R.id.buttonEventViewer, EventViewerFragment::class.java)
        // The same host can open a second suite; with isLoomit false it starts on the X3M main
        // menu instead.
        val x3m = sdk.openSuite(isLoomit = false)
        assertTrue(x3m.screen() is MainMenuFragment)
        x3m.assertOpens(R.id.buttonAppInfo, UserInfoFragment::class.java)
        x3m.assertOpens(R.id.buttonPrivacySettings, PrivacySettingsFragment::class.java)
    }

    /**
     * Taps the button, checks the fragment class that replaced the menu, then presses the action
     * bar's home item and checks the original menu class is back; clickMenuItem returns false if
     * the item was not handled, which fails the assertTrue.
     */
    private fun DebuggingSuiteActivity.assertOpens(button: Int, screen: Class<out Fragment>) {
        val menu = screen()
        click(button)
        assertEquals(screen, screen().javaClass)
        assertTrue(shadowOf(this).clickMenuItem(android.R.id.home))
        idle()
        assertEquals(menu.javaClass, screen().javaClass)
    }

    @Test
    fun userInfoShowsTheUsersIdsAndDebugSettings() {
        val suite = sdk.openSuite(isLoomit = true)
        suite.click(R.id.buttonAppInfo)
        // The user info fills in asynchronously, so this polls up to 100 times, sleeping 20 ms and
        // running the looper each round, about two seconds at most, until the user id text is set.
        repeat(100) { if (suite.text(R.id.user_id).isEmpty()) Thread.sleep(20).also { idle() } }

        assertEquals("user-42", suite.text(R.id.user_id))
        // N/D is the placeholder the suite shows for a value it does not have, the same text the
        // not-initialised test expects.
        assertEquals("N/D", suite.text(R.id.ifa_id))
        assertEquals(36, suite.text(R.id.xifa_id).length)
        assertTrue(suite.text(R.id.debug_settings).startsWith("Test: true"))
    }

    @Test
    fun forcedGroupBannerOffersTheRestartAfterAReset() {
        // Forcing a group before the suite opens makes the Loomit menu show the forced-group
        // banner with its reset button.
        ServiceLocator.abTestService.forceGroup("waterfall_2024", "control")
        val suite = sdk.openSuite(isLoomit = true)
        assertEquals("Reset group", suite.text(R.id.buttonResetABTest))
        suite.click(R.id.buttonResetABTest)
        // button1 is the dialog's positive button, so this confirms the reset.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        idle()
        assertEquals(suite.getString(R.string.com_weldedor_string_ab_testing_banner_restart_to_original), suite.text(R.id.ab_test_force_message))
        assertEquals(View.GONE, suite.findViewById<View>(R.id.forcedGroup).visibility)

        // Forcing a group again and then leaving and returning through App info rebuilds the menu,
        // which shows the forced group row and reset button once more.
        ServiceLocator.abTestService.forceGroup("waterfall_2024", "bidding")
        suite.assertOpens(R.id.buttonAppInfo, UserInfoFragment::class.java)
        assertEquals(View.VISIBLE, suite.findViewById<View>(R.id.forcedGroup).visibility)
        assertEquals(View.VISIBLE, suite.findViewById<View>(R.id.buttonResetABTest).visibility)
    }

    @Test
    fun developerSettingsSaveTheCountryThatTheLoomitMenuShows() {
        val suite = sdk.openSuite(isLoomit = true)
        suite.click(R.id.developerSettingsText)
        // Entered in lower case; the menu shows it upper-cased as BR.
        suite.findViewById<EditText>(R.id.editCountryCode).setText("br")
        suite.click(R.id.buttonSaveDeveloperSettings)

        assertTrue(suite.screen() is LoomitMainMenuFragment)
        assertEquals("Developer settings (country BR)", suite.text(R.id.developerSettingsText))
    }

    @Test
    fun menusOpenedBeforeTheSdkStartsShowTheirNotInitializedState() {
        // Undoes the SDK start from @Before, so both menus are built with no initialised SDK.
        ServiceLocator.reset()
        val loomit = sdk.openSuite(isLoomit = true)
        assertEquals("App key: N/D", loomit.text(R.id.textAppKey))
        assertEquals("Developer settings", loomit.text(R.id.developerSettingsText))
        loomit.click(R.id.buttonAppInfo)
        assertEquals("N/D", loomit.text(R.id.user_id))

        val x3m = sdk.openSuite(isLoomit = false)
        assertEquals("SDK version: N/D", x3m.text(R.id.textSdkVersion))
    }
}
