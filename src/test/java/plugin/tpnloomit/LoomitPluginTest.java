/*
 * Drives the loomit plugin from Lua and checks the printed callbacks and the revenue reports,
 * which also reach Firebase Analytics as events. It also checks the debugger's intent, and how
 * caches behave when the start fails or when the config disables the app. Before each test,
 * ServiceLocator.INSTANCE is reset and the config path is set. Only configure writes the file, so
 * a test that skips it runs with no config at all. play starts the game with MAIN unless
 * TPNEnvironment already has an activity, so a test that calls game.start itself keeps its own
 * script.
 */
package plugin.tpnloomit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.weldedor.android.xmediator.core.internal.MediationBackend;
import com.weldedor.android.xmediator.core.internal.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class LoomitPluginTest {
    /**
     * Each placement's revenue value, 0.0125, 0.5 or 0.008, shows up unchanged as the sixth field
     * of its revenue line.
     */
    private static final String CONFIG = "{\"placements\": ["
            + "{\"id\": \"inter\", \"mediation\": \"X3M\", \"network\": \"Facebook\", \"adUnit\": \"fb_1\", \"revenue\": 0.0125},"
            + "{\"id\": \"reward\", \"mediation\": \"X3M\", \"network\": \"IronSource\", \"adUnit\": \"is_1\", \"revenue\": 0.5},"
            + "{\"id\": \"open\", \"mediation\": \"X3M\", \"network\": \"Facebook\", \"adUnit\": \"fb_2\", \"revenue\": 0.008}]}";
    /** The game: every plugin callback prints its arguments; a runtime event with lua runs it. */
    private static final String MAIN = String.join("\n",
            "loomit = require 'plugin.tpnloomit'",
            "local function hear(name) return function(...) print(name, ...) end end",
            "for _, kind in ipairs({'Interstitial', 'Incentivized', 'AppOpen'}) do",
            "  loomit['register' .. kind .. 'AvailabilityChanged'](hear(kind .. ' available'))",
            "end",
            "loomit.registerInterstitialClosed(hear('Interstitial closed'))",
            "loomit.registerIncentivizedClosed(hear('Incentivized closed'))",
            "loomit.registerAppOpenClosed(hear('AppOpen closed'))",
            "loomit.registerRevenueReport(function(r)",
            "  local fields = {} for i = 1, 9 do fields[i] = tostring(r[i]) end print('revenue', table.concat(fields, ' '))",
            "end)",
            "function love.runtimeevent(event)",
            "  if event.lua then load(event.lua)() else print(event.type) end",
            "end",
            "loomit.init({appKey = 'key', hasUserConsent = true, firebaseUserId = 'u1'})");

    @Rule
    public LuaGame game = new LuaGame();
    private File config;

    @Before
    public void startGame() {
        ServiceLocator.INSTANCE.reset();
        // game.path gives the file's location without writing it; configure writes the content.
        config = game.path("xmediator.json");
        System.setProperty(MediationBackend.CONFIG_PROPERTY, config.getPath());
    }

    @After
    public void endGame() {
        System.clearProperty(MediationBackend.CONFIG_PROPERTY);
    }

    private void configure(String json) throws Exception {
        Files.write(config.toPath(), json.getBytes());
    }

    /** Runs each chunk in the game (the first one starts it) and gives the lines printed since the last call. */
    private List<String> play(String... chunks) throws IOException {
        if (TPNEnvironment.getActivity() == null) {
            game.start(MAIN);
        }
        return game.play(chunks);
    }

    @Test
    public void anInterstitialIsCachedShownAndReportedWithItsRevenueAndScreen() throws Exception {
        configure(CONFIG);
        // Nine fields: event name, format, platform, network, placement, value, screen, currency
        // and country.
        assertEquals(asList("Interstitial available\tinter\ttrue", "videoStarted",
                        "revenue\tad_impression INTER Loomit - X3M Facebook inter 0.0125 menu USD Unsupported",
                        "Interstitial closed\tinter", "videoEnded"),
                play("loomit.setInterstitialScreen('menu') loomit.cacheInterstitial('inter')",
                        "loomit.showInterstitial('inter')"));
        // the revenue reaches Firebase Analytics too, as its own event and as ad_impression
        List<String> events = ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("event ")).collect(Collectors.toList());
        String params = " {ad_format=INTER, ad_location=menu, ad_platform=Loomit - X3M, ad_source=Facebook,"
                + " ad_unit_name=inter, country_code=Unsupported, currency=USD, value=0.0125} ";
        assertTrue(events.toString(), events.get(0).startsWith("event tp_ad_impression_revenue" + params));
        assertTrue(events.get(1).startsWith("event ad_impression" + params));
    }

    @Test
    public void aRewardedAdIsCachedShownRewardedAndReported() throws Exception {
        configure(CONFIG);
        assertEquals(asList("Incentivized available\treward\ttrue", "videoStarted",
                        "revenue\tad_impression REWARDED Loomit - X3M IronSource reward 0.5 shop USD Unsupported",
                        "Incentivized closed\treward\ttrue", "videoEnded"),
                play("loomit.setRewardedScreen('shop') loomit.cacheIncentivized('reward')",
                        "loomit.showIncentivized('reward')"));
    }

    @Test
    public void anAppOpenAdIsCachedAndShownForItsScreen() throws Exception {
        configure(CONFIG);
        // The app-open screen goes to the SDK's show; the revenue report keeps the last screen of another kind.
        assertEquals(asList("AppOpen available\topen\ttrue", "videoStarted",
                        "revenue\tad_impression APPOPEN Loomit - X3M Facebook open 0.008 nil USD Unsupported",
                        "AppOpen closed\topen", "videoEnded"),
                play("loomit.setAppOpenScreen('splash') loomit.cacheAppOpen('open')", "loomit.showAppOpen('open')"));
        // Exactly one impression log names the placement 'splash', which shows that the app-open
        // screen reached the SDK's show.
        assertEquals(1, ShadowLog.getLogsForTag("TPNLoomit").stream()
                .filter(log -> log.msg.startsWith("AppOpen onImpression. Placement splash ")).count());
    }

    @Test
    public void anInitWithoutAnAppKeyStillTakesAnAppOpenCacheAndAShow() throws Exception {
        // The game is started here, so play does not start MAIN again. The app-open cache prints
        // nothing, and the uncached interstitial closes at once.
        game.start(MAIN.replace("appKey = 'key', ", ""));
        assertEquals(asList("Interstitial closed\tinter"), play("loomit.cacheAppOpen('open') loomit.showInterstitial('inter')"));
    }

    @Test
    public void theMediationDebuggerOpensTheDebuggingSuiteOnItsLoomitMenu() throws Exception {
        play("loomit.showMediationDebugger()");
        // The debugger starts an activity by class name, with the isLoomit extra set to true.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity",
                started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isLoomit", false));
    }

    @Test
    public void cachesWaitForTheStartAndAFailedStartIsTriedAgainByTheNextCache() throws Exception {
        // No config file: the backend can't answer, so the start fails and the waiting caches hear so.
        assertEquals(asList("Interstitial available\tinter\tfalse", "Incentivized available\treward\tfalse"),
                play("loomit.cacheInterstitial('inter') loomit.cacheIncentivized('reward')"));

        // Once the config exists, the next cache starts the SDK again. 'inter' becomes available,
        // while 'unknown', which has no placement, reports false.
        configure(CONFIG);
        assertEquals(asList("Interstitial available\tinter\ttrue", "AppOpen available\tunknown\tfalse"),
                play("loomit.cacheInterstitial('inter') loomit.cacheAppOpen('unknown')"));
    }

    @Test
    public void anAppDisabledByTheBackendFailsEveryCacheAndIsNotStartedAgain() throws Exception {
        // A config with appDisabled fails the first start.
        configure("{\"appDisabled\": true}");
        assertEquals(asList("Interstitial available\tinter\tfalse"), play("loomit.cacheInterstitial('inter')"));

        // A valid config written later does not help: after a disabled start, no start is tried
        // again, and every cache keeps reporting false.
        configure(CONFIG);
        assertEquals(asList("Interstitial available\tinter\tfalse", "Incentivized available\treward\tfalse"),
                play("loomit.cacheInterstitial('inter') loomit.cacheIncentivized('reward')"));
    }
}
