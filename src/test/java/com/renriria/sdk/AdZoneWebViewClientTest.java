package com.renriria.sdk;

import static android.os.Looper.getMainLooper;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdZoneWebViewClientTest {
    /**
     * Overrides evaluateJavascript so that every script the client sends is kept in order and none
     * of it runs, which lets bridge calls be compared as plain strings.
     */
    static class RecordingWebView extends WebView {
        final List<String> js = new ArrayList<>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            js.add(script);
        }

        /**
         * The list must not be empty, or get(-1) throws.
         */
        String lastJs() {
            return js.get(js.size() - 1);
        }
    }

    /**
     * Records each callback as a word, with failures carrying the error's text, so that tests can
     * compare whole sequences.
     */
    static class Listener implements RewardedAdRequestListener {
        final List<String> calls = new ArrayList<>();
        public void OnLoaded(AdRequest r) { calls.add("loaded"); }
        public void OnFailed(AdRequest r, AdZoneError e) { calls.add("failed " + e); }
        public void OnClicked(AdRequest r) { calls.add("clicked"); }
        public void OnExpanded(AdRequest r) { calls.add("expanded"); }
        public void OnCollapsed(AdRequest r) { calls.add("collapsed"); }
        public void shouldRewardUser() { calls.add("reward"); }
    }

    private Activity activity;
    private RelativeLayout root;
    private RecordingWebView web;
    private ImageButton close;
    /**
     * Created with each test instance, so its calls start out empty in every test.
     */
    private final Listener listener = new Listener();
    private AdRequest request;
    private AdZoneWebViewClient client;

    // the ad view's part: a WebView in the app's layout, its close button, the client for its request
    private void ad(AdRequest.AdType type) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new RelativeLayout(activity);
        activity.setContentView(root);
        web = new RecordingWebView(activity);
        // Later checks expect this 320 by 50 size to be restored after collapse, and to be
        // reported as 160 by 25 at xhdpi.
        root.addView(web, new RelativeLayout.LayoutParams(320, 50));
        close = new ImageButton(activity);
        // The close button is given to the request, and the client shows, hides and moves it from
        // there.
        request = new AdRequest(type, web, listener, close);
        client = new AdZoneWebViewClient(request);
        web.setWebViewClient(client);
        web.setRight(320);  // its frame, which the host gives no WebView
        web.setBottom(50);
    }

    // another ad view with its request, made after this one's
    private WebView otherAd() {
        WebView other = new WebView(activity);
        // Its request is made after the test's own, with a fresh listener and a null close button.
        other.setWebViewClient(new AdZoneWebViewClient(new AdRequest(AdRequest.AdType.BANNER, other, new Listener(), null)));
        return other;
    }

    /**
     * True means the client handled the URL; false leaves the WebView to load it.
     */
    private boolean send(String url) {
        return client.shouldOverrideUrlLoading(web, url);
    }

    /**
     * Idling the main looper for 100 ms lets the delayed work that onPageFinished posts run before
     * the checks.
     */
    private void pageLoaded(String url) {
        client.onPageFinished(web, url);
        System.gc();  // during the delay before the handlers hear of it
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void servesMraidJsWithEveryBridgeFunctionTheSdkCalls() throws Exception {
        ad(AdRequest.AdType.BANNER);
        // mraid.js under a subpath gets null and goes to the network, while the copy at the root
        // is served.
        assertNull(client.shouldInterceptRequest(web, "https://ads.example/ad/mraid.js"));

        WebResourceResponse rsp = client.shouldInterceptRequest(web, "https://ads.example/mraid.js");
        assertEquals("text/javascript", rsp.getMimeType());
        String js = new String(rsp.getData().readAllBytes(), UTF_8);
        // Every name is called by the SDK through mraidbridge, so the served script has to define
        // all of them on its bridge object.
        for (String f : asList("notifyReadyEvent", "nativeCallComplete", "notifyErrorEvent", "notifySizeChangeEvent",
                "setCurrentPosition", "setDefaultPosition", "setScreenSize", "setMaxSize", "setPlacementType",
                "setState", "setIsViewable")) {
            assertTrue(f, js.contains("bridge." + f + " = function"));
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")  // the screen's size goes to the page in dips
    public void pageLoadTellsTheInjectedPageItsStateSizeAndReadiness() {
        ad(AdRequest.AdType.BANNER);
        pageLoaded("https://ads.example/ad.html");
        assertEquals(emptyList(), web.js);  // no mraid.js served: nothing to tell

        client.shouldInterceptRequest(web, "https://ads.example/mraid.js");
        // about:blank is ignored even after mraid.js was served.
        pageLoaded("about:blank");
        assertEquals(emptyList(), web.js);
        pageLoaded("https://ads.example/ad.html");
        List<String> told = new ArrayList<>(web.js);  // less the view's place and size
        told.removeIf(js -> js.contains("Position(") || js.startsWith("mraidbridge.notifySizeChangeEvent("));
        // Nine scripts in all: the six listed below plus three about the view's place and size.
        assertEquals(9, web.js.size());
        // At xhdpi the density is 2, so the 320 by 50 pixel view is reported as 160 by 25 dips.
        assertTrue(web.js.contains("mraidbridge.notifySizeChangeEvent(160,25);"));  // the 320x50 view
        // The first MRAIDMessageHandler log line is expected to end with the page's URL.
        assertTrue(ShadowLog.getLogsForTag("MRAIDMessageHandler").get(0).msg.endsWith("handler https://ads.example/ad.html"));
        // Screen size and max size are both 320 by 470 dips here, and a banner is placed inline.
        assertEquals(asList("mraidbridge.setState('default');",
                "mraidbridge.setScreenSize(320,470);",
                "mraidbridge.setMaxSize(320,470);",
                "mraidbridge.setPlacementType('inline');",
                "mraidbridge.notifyReadyEvent();",
                "mraidbridge.setIsViewable(true);"), told);
    }

    @Test
    public void messagesGoToTheHandlerOfTheirSchemeAndHostOrItsFallback() {
        ad(AdRequest.AdType.BANNER);
        // The host gives the log level and the message parameter gives its text.
        assertTrue(send("log://warn?message=careful"));
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("LOG").get(0);
        assertEquals(Log.WARN, log.type);
        assertEquals("careful", log.msg);

        // The version is read back through a static getter on FractionalMessageHandler.
        assertTrue(send("fm://version?versionString=1.4"));
        assertEquals("1.4", FractionalMessageHandler.getJSVersionString());

        // The url parameter is decoded and opened in a browsable VIEW intent, the open counts as a
        // click, and the call is completed back to the page by name.
        assertTrue(send("mraid://open?url=https%3A%2F%2Fshop.example%2Fitem"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop.example/item", open.getDataString());
        assertTrue(open.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(asList("clicked"), listener.calls);
        assertEquals("mraidbridge.nativeCallComplete(\"open\");", web.lastJs());

        assertTrue(send("mraid://resize"));  // no such host: "*" completes the call
        assertEquals("mraidbridge.nativeCallComplete(\"resize\");", web.lastJs());
        assertFalse(send("https://ads.example/landing"));  // no such scheme: the WebView loads it

        assertTrue(send("mopub://loaded"));  // a handled URL naming "loaded": the inline ad has loaded
        assertEquals(asList("clicked", "loaded"), listener.calls);
    }

    @Test
    public void failedLoadIsReportedWithItsError() {
        ad(AdRequest.AdType.INTERSTITIAL);
        // A later request exists, yet all three failures reach this test's listener.
        otherAd();
        assertTrue(send("fm://failLoad"));
        assertTrue(send("fm://nobid"));
        assertTrue(send("mopub://failLoad"));
        assertEquals(asList("failed E_30401", "failed E_30401", "failed E_30401"), listener.calls);
    }

    @Test
    public void rewardedAdStartsItsTimerAndRewardsTheUser() {
        ad(AdRequest.AdType.REWARDED);
        otherAd();
        pageLoaded("https://ads.example/ad.html");
        assertEquals(1, web.js.size());
        assertTrue(web.js.get(0).contains("var rewardAfter = 30;"));
        assertTrue(web.js.get(0).contains("iframe.src = \"fm://shouldRewardUser\";"));

        // Hidden first, so that the check below shows the reward message makes it visible.
        close.setVisibility(View.GONE);
        assertTrue(send("fm://shouldRewardUser"));
        // The reward message also enables back press and tells the listener.
        assertTrue(request.backPressEnabled);
        assertEquals(asList("reward"), listener.calls);
        assertEquals(View.VISIBLE, close.getVisibility());
    }

    @Test
    public void inlineAdExpandsFullScreenAndCollapsesOnClose() {
        ad(AdRequest.AdType.BANNER);
        web.setTag(R.id.FM_WebViewSize, new AdSize());  // a fixed-size banner closes only when expanded
        assertTrue(send("mraid://close"));
        assertSame(root, web.getParent());
        assertEquals(emptyList(), listener.calls);

        web.js.clear();
        assertTrue(send("mraid://expand?url=https%3A%2F%2Fads.example%2Fbig.html"));  // two-part expand: not offered
        assertSame(root, web.getParent());
        assertEquals(asList("mraidbridge.notifyErrorEvent('Invalid Command', 'expand');"), web.js);
        assertEquals(emptyList(), listener.calls);

        web.js.clear();
        // A one-part expand moves the WebView into a new full-screen container under the content
        // frame, together with the close button.
        assertTrue(send("mraid://expand?shouldUseCustomClose=false"));
        ViewGroup full = (ViewGroup) web.getParent();
        assertSame(activity.findViewById(android.R.id.content), full.getParent());
        assertSame(full, close.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().width);
        assertEquals(asList("expanded"), listener.calls);
        // The page is told the new state, then the completed call, then one script giving the full
        // screen as size, max size, position and size change.
        assertEquals(asList("mraidbridge.setState('expanded');", "mraidbridge.nativeCallComplete(\"expand\");",
                "mraidbridge.setScreenSize(320,470);mraidbridge.setMaxSize(320,470);"
                        + "mraidbridge.setCurrentPosition(0,0,320,470);mraidbridge.notifySizeChangeEvent(320,470);"), web.js);
        // The close button is expected to be 40 wide and 8 from the top, pinned to the top right
        // of the container.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) close.getLayoutParams();
        assertEquals(40, lp.width);
        assertEquals(8, lp.topMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        WebView other = otherAd();  // an ad that never expanded closes: this one stays expanded
        assertTrue(other.getWebViewClient().shouldOverrideUrlLoading(other, "mraid://close"));
        assertSame(full, web.getParent());

        // Tapping close undoes the expand: the WebView returns to root at its 320 by 50 place, the
        // container and button are detached, the button is hidden and the listener hears
        // collapsed.
        close.performClick();
        assertSame(root, web.getParent());
        RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) web.getLayoutParams();
        assertEquals(asList(320, 50, 0, 0), asList(back.width, back.height, back.leftMargin, back.topMargin));
        assertNull(full.getParent());
        assertNull(close.getParent());
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(asList("expanded", "collapsed"), listener.calls);
        assertTrue(web.js.contains("mraidbridge.setState('default');"));
    }

    @Test
    public void customCloseHidesTheSdksCloseButtonWhereTheAdCloses() {
        ad(AdRequest.AdType.BANNER);
        // With no size tag set, the banner's button follows shouldUseCustomClose directly.
        send("mraid://usecustomclose?shouldUseCustomClose=true");
        assertEquals(View.INVISIBLE, close.getVisibility());
        send("mraid://usecustomclose?shouldUseCustomClose=false");
        assertEquals(View.VISIBLE, close.getVisibility());

        web.setTag(R.id.FM_WebViewSize, new AdSize());  // fixed size, not expanded: the button is left alone
        send("mraid://usecustomclose?shouldUseCustomClose=true");
        assertEquals(View.VISIBLE, close.getVisibility());

        // Expanding with custom close hides the button, and from then on usecustomclose takes
        // effect again.
        send("mraid://expand?shouldUseCustomClose=true");
        assertEquals(View.INVISIBLE, close.getVisibility());
        send("mraid://usecustomclose?shouldUseCustomClose=false");  // expanded: the SDK's button is back
        assertEquals(View.VISIBLE, close.getVisibility());
        // Collapses the expanded ad before the test ends.
        send("mraid://close");
    }

    @Test
    public void interstitialRefusesExpandAndClosesItsActivity() {
        ad(AdRequest.AdType.INTERSTITIAL);
        // An interstitial refuses expand with the same error as a two-part expand and stays in
        // place.
        assertTrue(send("mraid://expand"));
        assertEquals(asList("mraidbridge.notifyErrorEvent('Invalid Command', 'expand');"), web.js);
        assertSame(root, web.getParent());
        assertTrue(send("mopub://loaded"));  // an interstitial is not "loaded" by URL
        assertEquals(emptyList(), listener.calls);

        close.setVisibility(View.GONE);  // its button shows six seconds after the ad view asks
        ((MRAIDMessageHandler) web.getTag(R.id.FM_MRAIDHandler)).showCustomCloseButton();
        // Five seconds are not enough; the sixth second shows the button and enables back press.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(request.backPressEnabled);

        // Close on an interstitial finishes its activity and completes the call to the page.
        assertTrue(send("mraid://close"));
        assertTrue(activity.isFinishing());
        assertEquals("mraidbridge.nativeCallComplete(\"close\");", web.lastJs());
    }

    @Test
    public void advertisingIdIsNullWithoutGooglePlayServices() throws Exception {
        ad(AdRequest.AdType.BANNER);
        final List<String> ids = new ArrayList<>();
        // The callback records the id it is given; with no Google Play Services under Robolectric,
        // a single null is expected.
        FetchGPSIDFATask task = new FetchGPSIDFATask(activity, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String id) {
                ids.add(id);
            }
        });
        task.execute();
        // get waits for the background part, then idle() runs what the task posted to the main
        // looper, where the callback is expected to fire.
        task.get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(asList((String) null), ids);
    }
}
