/*
 * Registers a scheme table with one command, failLoad, which reports a load failure to the
 * request's listener as E_30401. A fallback for other hosts only logs them. The ResourceHandler
 * overload registers nothing. The last registered request is kept in a static field for tests, so
 * each Register call overwrites it.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class MoPubMessageHandler {
    private static final String TAG = "MoPubMessageHandler";

    private static AdRequest adRequest;

    static void Register(@NonNull MessageHandler parent, @NonNull AdRequest adRequest) {
        // Shared across all calls; the callbacks below use the adRequest parameter captured for
        // each registration, not this field.
        MoPubMessageHandler.adRequest = adRequest;

        Map<String, Callback2> mopubMessages = new HashMap<>();
        mopubMessages.put("failLoad", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) { onFailLoadMessage(adRequest, view, uri); }
        });

        // for unknown messages.
        mopubMessages.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView view, Uri uri) { onFallbackMessage(view, uri); }
        });

        // With a null parent the table is built but never registered.
        if (parent != null) {
            parent.addHandler("mopub", mopubMessages);
        }
    }

    static void Register(ResourceHandler parent) {

    }

    @VisibleForTesting
    static AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     *
     * Handles "mopub://failLoad"
     *
     * @param uri, the uri to call with.
     */
    private static void onFailLoadMessage(AdRequest adRequest, @NonNull WebView view, @NonNull Uri uri) {
        Log.w(TAG, "Fail Load");
        if (adRequest != null && adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
        }

    }

    /**
     *
     * @param uri, the uri to call with.
     */
    private static void onFallbackMessage(@NonNull WebView view, @NonNull Uri uri) {
        // Unknown hosts are only logged, and MessageHandler still counts them as handled.
        Log.w(TAG, "Unknown Message: " + uri.toString());
    }
}
