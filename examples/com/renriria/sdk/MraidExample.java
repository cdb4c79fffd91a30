/*
 * Puts a 320 by 50 WebView into a RelativeLayout as a banner, ties it to an AdRequest with a
 * printing listener and a close button, and drives AdZoneWebViewClient by hand the way the page
 * would. The WebView's evaluateJavascript prints each script instead of running it, so the output
 * shows what the library sends to the page. After the mraid.js fetch and the page load, each
 * message line goes to shouldOverrideUrlLoading. After every message the run prints any activity
 * started, whether the call was handled, where the ad view sits and the close button's state.
 */
package com.renriria.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The README's MRAID example, not a test (the default test run leaves it out). It does the ad view's part:
 * a banner's WebView in the app's layout, with its close button, an AdRequest and AdZoneWebViewClient. The
 * page fetches /mraid.js and loads, then sends the messages that the file named by the setting
 * mraid.messages (examples/mraid-messages.txt) lists; it prints what the library did with each.
 */
@RunWith(RobolectricTestRunner.class)
public class MraidExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout appLayout = new RelativeLayout(activity);
        activity.setContentView(appLayout);
        // No script ever runs in this WebView; every call the client makes into the page comes out
        // as a printed line.
        WebView web = new WebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                System.out.println("  page runs: " + script);
            }
        };
        appLayout.addView(web, new RelativeLayout.LayoutParams(320, 50));
        ImageButton close = new ImageButton(activity);
        // close starts with no parent, which the status line prints as not shown, so any later
        // parent or visibility comes from the library.
        AdRequest request = new AdRequest(AdRequest.AdType.BANNER, web, new AdRequestListener() {
            public void OnLoaded(AdRequest r) { System.out.println("  listener: OnLoaded"); }
            public void OnFailed(AdRequest r, AdZoneError e) { System.out.println("  listener: OnFailed " + e); }
            public void OnClicked(AdRequest r) { System.out.println("  listener: OnClicked"); }
            public void OnExpanded(AdRequest r) { System.out.println("  listener: OnExpanded"); }
            public void OnCollapsed(AdRequest r) { System.out.println("  listener: OnCollapsed"); }
        }, close);
        AdZoneWebViewClient client = new AdZoneWebViewClient(request);
        web.setWebViewClient(client);

        // The client is called directly for the script request; mimeType and data are read without
        // a null check, so the example needs a response here.
        WebResourceResponse mraidJs = client.shouldInterceptRequest(web, "https://ads.example/mraid.js");
        // available() gives the bytes the stream can hand over without blocking, printed here as
        // the size of the served script.
        System.out.println("page fetches /mraid.js: " + mraidJs.getMimeType() + ", " + mraidJs.getData().available() + " bytes");
        System.out.println("page loaded");
        // onPageFinished follows the script fetch, as in a real load; idleFor then moves the main
        // looper clock 100 ms, so tasks posted with delays up to that run.
        client.onPageFinished(web, "https://ads.example/ad.html");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // The path comes from the system property mraid.messages and falls back to
        // examples/mraid-messages.txt, relative to the working directory.
        for (String message : Files.readAllLines(Paths.get(System.getProperty("mraid.messages", "examples/mraid-messages.txt")))) {
            // Blank lines and lines starting with # are skipped, so the message file can hold
            // comments.
            if (message.isEmpty() || message.startsWith("#")) {
                continue;
            }
            System.out.println("page sends " + message);
            boolean handled = client.shouldOverrideUrlLoading(web, message);
            // Takes one started intent off Robolectric's queue for each message, null when none is
            // waiting.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("  opens: " + started.getAction() + " " + started.getDataString());
            }
            // The ad view counts as in the app's layout only while appLayout is its parent; any
            // other parent, or none, prints as full screen.
            System.out.println("  handled: " + handled + "; ad view " + (web.getParent() == appLayout ? "in the app's layout" : "full screen")
                    + "; close button " + (close.getParent() == null ? "not shown" : close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }
}
