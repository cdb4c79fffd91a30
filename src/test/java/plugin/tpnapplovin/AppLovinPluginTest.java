/*
 * Drives the AppLovin plugin from Lua and checks the lines that MAIN's callbacks print for the
 * interstitial, rewarded, banner and app-open flows. It also checks the revenue reports, the
 * consent stored in the SDK's privacy preferences and segment targeting. The game starts on the
 * first call to play, and its controller is kept in `game`. bannerLayout and the lifecycle test
 * read that controller, so they work only after a play. The plugin's videoStarted and videoEnded
 * runtime events print their type through the else branch of love.runtimeevent. Revenue lines hold
 * report fields 1 to 6 joined by spaces, then fields 7 and 8.
 */
package plugin.tpnapplovin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import br.com.draderex.love.LoveActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import plugin.LuaGame;
import plugin.tpnads.InterstitialWrapper;

@RunWith(RobolectricTestRunner.class)
public class AppLovinPluginTest {
    /** The game: every plugin callback prints its arguments; a runtime event with lua runs it. */
    private static final String MAIN = String.join("\n",
            "applovin = require 'plugin.tpnapplovin'",
            "local function hear(name) return function(...) print(name, ...) end end",
            "for _, kind in ipairs({'Interstitial', 'Incentivized', 'Banner', 'AppOpen'}) do",
            "  applovin['register' .. kind .. 'AvailabilityChanged'](hear(kind .. ' available'))",
            "end",
            "applovin.registerInterstitialClosed(hear('Interstitial closed'))",
            "applovin.registerIncentivizedClosed(hear('Incentivized closed'))",
            "applovin.registerBannerClosedCallback(hear('Banner closed'))",
            "applovin.registerAppOpenClosed(hear('AppOpen closed'))",
            "applovin.registerRevenueReport(function(r) print('revenue', table.concat(r, ' ', 1, 6), r[7], r[8]) end)",
            "function love.runtimeevent(event)",
            "  if event.lua then load(event.lua)() else print(event.type) end",
            "end");

    @Rule
    public LuaGame lua = new LuaGame();
    /**
     * Stays null until play starts the game with MAIN. Later play calls reuse the same activity.
     */
    private ActivityController<LoveActivity> game;

    /** Runs each chunk in the game (the first call starts it) and gives the lines printed since the last call. */
    private List<String> play(String... chunks) throws IOException {
        if (game == null) {
            game = lua.start(MAIN);
        }
        return lua.play(chunks);
    }

    /** The layout that holds the banner on the game's screen, null when none does. */
    private RelativeLayout bannerLayout() {
        // Scans the direct children of the content view and returns the first RelativeLayout whose
        // child at index 0 is a MaxAdView. Other children are skipped.
        ViewGroup content = game.get().getContentView();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RelativeLayout
                    && ((RelativeLayout) content.getChildAt(i)).getChildAt(0) instanceof MaxAdView) {
                return (RelativeLayout) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void anInterstitialIsCachedShownClosedAndPaysItsRevenue() throws Exception {
        // Trace: caching 'inter' fires its availability callback with true. hasInterstitialReady
        // is true for 'inter' and false for 'other', which was never cached. The show prints
        // videoStarted, then a revenue line whose seventh field is 'menu', taken from
        // setInterstitialScreen. Then come the closed callback and videoEnded. After the show,
        // 'inter' is no longer ready.
        assertEquals(asList("Interstitial available\tinter\ttrue", "ready\ttrue\tfalse", "videoStarted",
                        "revenue\tad_impression INTER AppLovin AppLovin inter 0.008\tmenu\tUSD",
                        "Interstitial closed\tinter", "videoEnded", "ready\tfalse"),
                play("applovin.init({}) applovin.setInterstitialScreen('menu') applovin.cacheInterstitial('inter')",
                        "print('ready', applovin.hasInterstitialReady('inter'), applovin.hasInterstitialReady('other'))"
                                + " applovin.showInterstitial('inter')",
                        "print('ready', applovin.hasInterstitialReady('inter'))"));

        // An interstitial that the network fails to display ends its video too.
        LuaLoader network = new LuaLoader();
        // The delegate is called directly with a display error. The following play() runs no chunk
        // and only collects output, which must be just videoEnded, with no closed callback.
        new InterstitialDelegate(network, new InterstitialWrapper(network))
                .onAdDisplayFailed(new MaxAd("inter", MaxAdFormat.INTERSTITIAL), new MaxError(-23, "Fullscreen ad is already showing"));
        assertEquals(asList("videoEnded"), play());
    }

    @Test
    public void aRewardedAdIsShownAndRewardedOnClose() throws Exception {
        // The rewarded closed callback gets the id and true for the reward. The revenue line
        // carries 'shop' from setRewardedScreen.
        assertEquals(asList("Incentivized available\treward\ttrue", "videoStarted",
                        "revenue\tad_impression REWARDED AppLovin AppLovin reward 0.015\tshop\tUSD",
                        "Incentivized closed\treward\ttrue", "videoEnded"),
                play("applovin.init({}) applovin.setRewardedScreen('shop') applovin.cacheIncentivized('reward')",
                        "applovin.showIncentivized('reward')"));
    }

    @Test
    public void aBannerIsShownAtItsPositionAndIsDestroyed() throws Exception {
        // The banner's availability callback fires twice, once for cacheBanner and again for
        // showBanner.
        assertEquals(asList("Banner available\tbanner\ttrue", "Banner available\tbanner\ttrue"),
                play("applovin.init({}) applovin.cacheBanner('banner')", "applovin.showBanner('banner', -1)"));
        MaxAdView banner = (MaxAdView) bannerLayout().getChildAt(0);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        // destroyBanner fires the closed callback and removes the wrapping layout from the content
        // view, so bannerLayout finds none.
        assertEquals(asList("Banner closed\tbanner"), play("applovin.destroyBanner()"));
        assertNull(bannerLayout());

        play("applovin.cacheBanner('banner')", "applovin.showBanner('banner', 0)");
        banner = (MaxAdView) bannerLayout().getChildAt(0);
        assertEquals(0, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));

        // Cached again while shown: the shown banner gives way to the new one.
        play("applovin.cacheBanner('banner')", "applovin.showBanner('banner', 0)");
        // A new cacheBanner while a banner is shown replaces the shown MaxAdView with a new
        // instance.
        assertNotSame(banner, bannerLayout().getChildAt(0));
    }

    @Test
    public void anAppOpenAdIsShownWhenTheAppComesBackToTheForeground() throws Exception {
        // As on a device, lifecycle-process's initializer starts with the app.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The handler prints each application event it gets and shows the app-open ad on ON_START.
        assertEquals(asList("AppOpen available\topen\ttrue"), play("applovin.init({}) applovin.cacheAppOpen('open')",
                "applovin.registerApplicationEventTriggered(function(event)"
                        + "  print('app', event) if event == 'ON_START' then applovin.showAppOpen('open') end end)"));

        // ProcessLifecycleOwner delays its ON_PAUSE and ON_STOP by less than a second. Running the
        // main looper a second ahead delivers them before the app comes back. Without that step
        // the later start and resume would not be seen as a return to the foreground.
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.start().resume();
        assertEquals(asList("app\tON_PAUSE", "app\tON_STOP", "app\tON_START", "app\tON_RESUME", "AppOpen closed\topen"), play());
    }

    @Test
    public void initKeepsTheGamesConsentWhereItOrTheConsentDialogSaysGdprApplies() throws Exception {
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the assertion.
        SharedPreferences privacy = RuntimeEnvironment.getApplication().getSharedPreferences("com.applovin.sdk.privacy", Context.MODE_PRIVATE);
        play("applovin.init({hasUserConsent = false, isGDPRApplies = true})");  // the game's word that GDPR applies
        // With the game's false consent and GDPR applying, the SDK stores has_user_consent false
        // and do_not_sell true.
        assertEquals(asList(false, true), asList(privacy.getBoolean("has_user_consent", true), privacy.getBoolean("do_not_sell", false)));

        play("applovin.init({hasUserConsent = false})");  // the test device is in the US
        // Without isGDPRApplies, on this device the stored consent becomes true and do_not_sell
        // false, whatever the game passed.
        assertEquals(asList(true, false), asList(privacy.getBoolean("has_user_consent", false), privacy.getBoolean("do_not_sell", true)));

        // Under a German default locale, the same init keeps the game's false consent, as in the
        // first case.
        Locale.setDefault(Locale.GERMANY);
        play("applovin.init({hasUserConsent = false})");
        assertEquals(asList(false, true), asList(privacy.getBoolean("has_user_consent", true), privacy.getBoolean("do_not_sell", false)));
    }

    @Test
    public void aCacheBeforeTheSdkIsInitialisedReportsUnavailable() throws Exception {
        // Without init, every cache reports its id as unavailable.
        assertEquals(asList("Interstitial available\tinter\tfalse", "Incentivized available\treward\tfalse",
                        "Banner available\tbanner\tfalse"),
                play("applovin.cacheInterstitial('inter') applovin.cacheIncentivized('reward') applovin.cacheBanner('banner')"));
    }

    @Test
    public void aShowOfAnAdThatIsNotReadyClosesAtOnceWithoutReward() throws Exception {
        // Before any cache
        assertEquals(asList("ready\tfalse", "Interstitial closed\tinter", "Incentivized closed\treward\tfalse", "AppOpen closed\topen"),
                play("applovin.init({}) print('ready', applovin.hasInterstitialReady('inter')) applovin.showInterstitial('inter')"
                        + " applovin.showIncentivized('reward') applovin.showAppOpen('open')"));
        // After a cache with no fill
        play("applovin.init({}) applovin.cacheInterstitial('') applovin.cacheIncentivized('') applovin.cacheAppOpen('')");
        // Shows of ids that were cached with no fill close at once, with an empty id, and the
        // rewarded one reports false. showBanner with no loaded banner prints nothing and adds no
        // layout.
        assertEquals(asList("Interstitial closed\t", "Incentivized closed\t\tfalse", "AppOpen closed"),
                play("applovin.showInterstitial('') applovin.showIncentivized('') applovin.showAppOpen('')"
                        + " applovin.showBanner('banner', -1)"));
        assertNull(bannerLayout());
    }

    @Test
    public void segmentsAreAddedToTheSdksTargeting() throws Exception {
        play("applovin.addSegmentTargeting({genre = 'horror'}) applovin.addSegmentTargeting({level = 'high'})");
        // Keywords appear as key:value in the order the segments were added.
        assertEquals(asList("genre:horror", "level:high"), AppLovinSdk.getInstance(game.get()).getTargetingData().getKeywords());
    }
}
