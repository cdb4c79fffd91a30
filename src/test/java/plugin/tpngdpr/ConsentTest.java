/*
 * Checks the GDPR consent plugin from Lua. In the geography the first test sets, init calls the
 * ready callback before the consent callback and offers the privacy-policy button. The IAB TCF
 * values that the form records can be read until resetConsent clears them. Under a US locale,
 * consent comes back false, no button is offered and no TC string is stored. INIT wraps gdpr.init
 * so that both callbacks print their arguments.
 */
package plugin.tpngdpr;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    @Rule
    public LuaGame game = new LuaGame();

    private static final String INIT = "local gdpr = require 'plugin.tpngdpr'\n"
            + "local function init() gdpr.init(function(...) print('consent', ...) end, function(...) print('ready', ...) end, false) end\n";

    @Test
    public void inTheEeaLuaGetsTheConsentThatTheFormRecordsUntilItIsReset() throws Exception {
        // A device's id, which Robolectric's device lacks: the debug geography needs it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        game.start(INIT + "gdpr.setDeviceGeography(1, false)\n"
                + "init()\n"
                + "print('button', gdpr.shouldShowPrivacyPolicyButton())\n"
                + "print('purposes', gdpr.getConsentString('IABTCF_PurposeConsents'))\n"
                + "local tc = gdpr.getConsentString('IABTCF_TCString')\n"
                + "print('tc', tc:sub(1, 1), #tc > 40)\n"
                + "gdpr.resetConsent()\n"
                + "print('reset', gdpr.getConsentString('IABTCF_TCString'), gdpr.shouldShowPrivacyPolicyButton())\n");

        // Trace: ready true, then consent true and false. The purposes string and a TC string that
        // starts with "C" and is longer than 40 characters can then be read. After resetConsent
        // the TC string is empty and the button is false.
        assertEquals("ready\ttrue\nconsent\ttrue\tfalse\nbutton\ttrue\npurposes\t11111111111\ntc\tC\ttrue\nreset\t\tfalse\n",
                game.printed());
    }

    @Test
    public void outsideTheEeaNoConsentIsAsked() throws Exception {
        // The default locale is the only geography input in this test; no debug geography is set.
        Locale.setDefault(Locale.US);
        game.start(INIT + "init()\n"
                + "print('button', gdpr.shouldShowPrivacyPolicyButton(), gdpr.getConsentString('IABTCF_TCString'))\n");

        // The TC string prints as empty because nothing was recorded.
        assertEquals("ready\ttrue\nconsent\tfalse\tfalse\nbutton\tfalse\t\n", game.printed());
    }
}
