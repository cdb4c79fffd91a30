/*
 * Routes ad WebView messages by URI scheme and host to callback tables, and passes page-load
 * events on to listeners. The constructor builds empty tables and decides whether the ad counts as
 * interstitial (interstitial or rewarded type). It then lets each built-in handler register its
 * tables and listeners, so isInterstitial is already set when they read it. handleMessage looks up
 * the scheme, then the host, then "*", and reports whether a callback ran.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MessageHandler {
    private static final String AD_LOADED = "loaded";
    private final static String TAG = "MessageHandler";

    private boolean interstitial = false;

    final AdRequest adRequest;
    private Map<String, Map<String, Callback2>> registry;
    private List<Callback2<WebView, Uri>> pageLoadListeners;

    MessageHandler(@NonNull AdRequest adRequest) {
        // Rejects null despite the annotation, since every field below reads from it.
        if (adRequest == null) {
            throw new IllegalArgumentException("Empty AdRequest");
        }

        this.adRequest = adRequest;

        registry = new HashMap<>();
        pageLoadListeners = new ArrayList<>();

        this.interstitial = this.adRequest.getAdType() == AdRequest.AdType.INTERSTITIAL ||
                            this.adRequest.getAdType() == AdRequest.AdType.REWARDED;

        // add default handlers
        LogMessageHandler.Register(this, this.adRequest.adView);
        FractionalMessageHandler.Register(this, this.adRequest);
        MoPubMessageHandler.Register(this, this.adRequest);
        MRAIDMessageHandler.Register(this, this.adRequest);
    }

    /**
     * One table per scheme; registering the same scheme again replaces the earlier table rather
     * than merging them.
     */
    void addHandler(String scheme, Map<String, Callback2> handlers) {
        registry.put(scheme, handlers);
    }

    void addOnPageLoadedListener(Callback2<WebView, Uri> handler) {
        pageLoadListeners.add(handler);
    }

    /**
     * Returns false when the scheme has no table or when neither the host nor "*" matches; returns
     * true once a callback has run.
     */
    boolean handleMessage(@NonNull WebView view, @NonNull Uri uri) {
        boolean handled = false;

        final String scheme = uri.getScheme();
        Map<String, Callback2> schemeHandlers = registry.get(scheme);
        if (schemeHandlers != null) {
            Callback2 handler = schemeHandlers.get(uri.getHost());
            if (handler == null) {
                // try default
                handler = schemeHandlers.get("*");
            }

            if (handler != null) {
                handler.callback(view, uri);
            } else {
                return handled;
            }
        } else {
            return handled;
        }

        if (!interstitial) {
            // Special case - we fire the onAdLoaded event outside of the mraid schema.
            if (uri != null && uri.toString().contains(AD_LOADED)) {
                if (adRequest != null && adRequest.adRequestListener != null) {
                    adRequest.adRequestListener.OnLoaded(adRequest);
                }
            }
        }
        handled = true;
        return handled;
    }

    boolean isInterstitial() {
        return interstitial;
    }

    // Dispatch to all page load listeners
    void onPageLoaded(WebView view, Uri uri) {
        // Listeners run in registration order.
        for (Callback2<WebView, Uri> listeners : pageLoadListeners) {
            listeners.callback(view, uri);
        }
    }
}
