/*
 * Checks the Loomit privacy screens against consent values written to the app's default shared
 * preferences under the IAB TCF, additional consent and US privacy keys. The SDK starts with a
 * ConsentInformation whose CMP debug geography is Disabled, and the screen shows that as its CMP
 * automation value. storeConsent writes the preferences before a screen opens, because the screens
 * read them when they are shown. The last test builds NetworksConsentService directly from
 * ServiceLocator's repositories and storage. It checks how vendors are sorted into granted, not
 * granted and unavailable.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.privacy

import android.content.ClipboardManager
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.api.entities.CMPDebugGeography
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.weldedor.android.xmediator.core.debuggingsuite.SdkHost
import com.weldedor.android.xmediator.core.debuggingsuite.idle
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworkConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsent
import com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain.NetworksConsentService
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.X3MPartner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivacySettingsTest {
    @get:Rule
    val sdk = SdkHost()

    @Suppress("DEPRECATION")
    private val consentPreferences = PreferenceManager.getDefaultSharedPreferences(sdk.host)

    @Before
    fun startSdk() {
        val consent = ConsentInformation(true, false, null, false, CMPDebugSettings(CMPDebugGeography.Disabled))
        sdk.start("app-key-1", InitSettings.Builder().setConsentInformation(consent).build())
    }

    /** What a consent form stores: IronSource (TCF vendor 25) consented, Facebook (AC vendor 89) not. */
    private fun storeConsent(vendorConsents: String = "0".repeat(24) + "1", acString: String = "2~1.35~dv.9") {
        // The default vendor string is 24 zeros and then a one, so only position 25 is set. commit
        // writes synchronously, so the values are there before a screen opens.
        consentPreferences.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "CQ-tc-string")
            .putString("IABTCF_AddtlConsent", acString).putString("IABTCF_VendorConsents", vendorConsents)
            .putString("IABUSPrivacy_String", "1YNN").commit()
    }

    private fun openPrivacy(): DebuggingSuiteActivity {
        val suite = sdk.openSuite(isLoomit = true)
        suite.findViewById<View>(R.id.buttonPrivacySettings).performClick()
        idle()
        return suite
    }

    private fun DebuggingSuiteActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheStoredConsentTheAppsConsentAndTheVendorCounts() {
        storeConsent()
        val suite = openPrivacy()

        assertEquals("true", suite.text(R.id.x3m_gdpr_applies))
        assertEquals("CQ-tc-string", suite.text(R.id.x3m_tcstring))
        assertEquals("2~1.35~dv.9", suite.text(R.id.x3m_additional_consent))
        assertEquals("1YNN", suite.text(R.id.x3m_us_privacy))
        // No GPP string is stored, so the screen shows N/D.
        assertEquals("N/D", suite.text(R.id.x3m_gpp_string))
        assertEquals(View.GONE, suite.findViewById<View>(R.id.x3m_has_user_consent_flag).visibility)
        assertEquals("false", suite.text(R.id.x3m_us_privacy_flag))
        assertEquals("Disabled", suite.text(R.id.cmpAutomationValue))
        assertEquals(View.GONE, suite.findViewById<View>(R.id.unsupportedVendors).visibility)
        // With the default strings only Facebook lacks consent, which gives a count of 1. Every
        // vendor has an id, so the unsupported row is hidden.
        assertEquals("Vendors without consent: 1", suite.text(R.id.notGrantedVendors))

        suite.findViewById<View>(R.id.button_copy_tcstring).performClick()
        val clipboard = suite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the TC string on the clipboard as the first item of the primary
        // clip.
        assertEquals("CQ-tc-string", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun theVendorsScreenListsTheNetworksByConsentState() {
        storeConsent()
        val suite = openPrivacy()
        suite.findViewById<View>(R.id.vendorsListButton).performClick()
        idle()

        val list = suite.findViewById<LinearLayout>(R.id.networks_consent_list)
        // A row is either a plain TextView header or a view with a name child, so the list reads
        // as headers, each followed by the networks under it.
        val rows = (0 until list.childCount).map { i ->
            list.getChildAt(i).let { it as? TextView ?: it.findViewById(R.id.name) }.text.toString()
        }
        assertEquals(listOf("Additional consent: not granted", "Facebook", "TCF: granted", "IronSource"), rows)
        // The second child is the Facebook row, which carries its additional consent vendor id.
        assertEquals("Vendor id: 89", list.getChildAt(1).findViewById<TextView>(R.id.vendorId).text.toString())
    }

    @Test
    fun aVendorIsGrantedWhenItsStoredConsentSaysSoAndUnsupportedWithoutAnId() {
        val service = with(ServiceLocator) {
            // AppLovin is added with the classname none, and it is expected among the unavailable
            // networks with no vendor id.
            initConfiguration = initConfiguration.copy(partners = initConfiguration.partners + X3MPartner("AppLovin", "none"))
            NetworksConsentService(debuggingSuiteRepository, x3mNetworkRepository, networkRepository, consentStorage)
        }
        // Before any consent is stored, the service reports NotAvailable rather than empty lists.
        assertEquals(NetworksConsent.NotAvailable, service.getNetworksConsent())

        // The defaults are reversed here. Position 25 is now 0, so IronSource is not granted. 89
        // now stands with 35 before the dv. part, and the test expects Facebook as granted.
        storeConsent(vendorConsents = "1".repeat(24) + "0", acString = "2~35.89~dv.")
        val consent = service.getNetworksConsent() as NetworksConsent.Success
        assertEquals(listOf(NetworkConsent("AppLovin", null)), consent.unavailableNetworks)
        assertEquals(listOf(NetworkConsent("IronSource", 25)), consent.tcfNotGrantedNetworks)
        assertEquals(listOf(NetworkConsent("Facebook", 89)), consent.acGrantedNetworks)
        // The other two lists must stay empty, and joining them checks both at once.
        assertEquals(emptyList<NetworkConsent>(), consent.tcfGrantedNetworks + consent.acNotGrantedNetworks)
    }
}
