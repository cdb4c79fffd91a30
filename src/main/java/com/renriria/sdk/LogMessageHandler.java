/*
 * Registers callbacks with a MessageHandler under the name "log". These forward the message query
 * parameter of log, warn, debug and error messages from the page to Android's Log at the matching
 * level, with tag LOG. The ResourceHandler overload registers nothing.
 */
package com.renriria.sdk;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class LogMessageHandler {
    private static final String TAG = "LOG";

    static void Register(final ResourceHandler rh) {
    }

    static void Register(final MessageHandler mh, final WebView view) {
        Map<String, Callback2> handlers = new HashMap<>();

        handlers.put("log", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onLogMessage(webView, uri);
            }
        });

        handlers.put("warn", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onWarnMessage(webView, uri);
            }
        });

        handlers.put("debug", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onDebugMessage(webView, uri);
            }
        });

        handlers.put("error", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onErrorMessage(webView, uri);
            }
        });

        // Any message name without its own entry is logged at warning level as unknown, with the
        // full URI.
        handlers.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onFallbackMessage(webView, uri);
            }
        });

        // MessageHandler
        mh.addHandler("log", handlers);
    }

    // region Handlers

    private static void onDebugMessage(WebView view, Uri url_) {
        // Only the message query parameter is logged, so any other parameters in the URI are
        // dropped.
        Log.d(TAG, url_.getQueryParameter("message"));
    }

    private static void onErrorMessage(WebView view, Uri url_) {
        Log.e(TAG, url_.getQueryParameter("message"));
    }

    private static void onFallbackMessage(WebView view, Uri url_) {
        Log.w(TAG, "Unknown Message: " + url_.toString());
    }

    private static void onLogMessage(WebView view, Uri url_) {
        Log.i(TAG, url_.getQueryParameter("message"));
    }

    private static void onWarnMessage(WebView view, Uri url_) {
        Log.w(TAG, url_.getQueryParameter("message"));
    }
}
