/*
 * Serves bundled JavaScript in place of requests whose URL path matches a registered path, and
 * runs that path's callback each time the file is served. The constructor lets each message
 * handler register its injection paths. For any other path, createResponse returns null.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class ResourceHandler {
    private static final String TAG = "AdZoneResourceHandler";

    private Map<String, Integer> injectionLookup;
    private Map<String, ValueCallback<WebView>> injectionEventLookup;

    ResourceHandler() {
        injectionLookup =  new HashMap<>();
        injectionEventLookup =  new HashMap<>();

        LogMessageHandler.Register(this);
        FractionalMessageHandler.Register(this);
        MoPubMessageHandler.Register(this);
        MRAIDMessageHandler.Register(this);
    }

    private WebResourceResponse createJSResponse(WebView view, String path) {
        // Opens a fresh stream from the raw resource for each request, and runs the callback
        // before the response is handed back.
        InputStream stream = view.getResources().openRawResource(injectionLookup.get(path));
        if (injectionEventLookup.containsKey(path)) {
            injectionEventLookup.get(path).onReceiveValue(view);
        }
        return new WebResourceResponse("text/javascript", "UTF-8", stream);
    }

    @TargetApi(21)
    WebResourceResponse createResponse(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Matching uses the path only, so host and query are ignored: /mraid.js requested from any
        // host gets the bundled file.
        if (injectionLookup.containsKey(uri.getPath())) {
            return createJSResponse(view, uri.getPath());
        }

        return null;
    }

    /**
     * Same lookup for callers that have only the URL string.
     */
    WebResourceResponse createResponse(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (injectionLookup.containsKey(uri.getPath())) {
            return createJSResponse(view, uri.getPath());
        }

        return null;
    }

    void registerInjectionRequest(String path, int resource, ValueCallback<WebView> callback) {
        Log.v(TAG, "Adding injection target " + path + " - " + resource);
        // Registering a path again replaces its resource, while a null callback leaves any earlier
        // callback for that path in place.
        injectionLookup.put(path, resource);

        if (callback != null) {
            injectionEventLookup.put(path, callback);
        }
    }
}
