package com.renriria.sdk;

import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

class FractionalMessageHandler {
    /**
     * The field is static, so it holds the last version string reported by any WebView in the
     * process; it stays null until a version message arrives.
     */
    private static String _JSVersionString;
    private static final String TAG = "Fractional";
    private static final String HANDLER_NAME = "fm";

    static void Register(ResourceHandler rh) {
    }

    static void Register(final MessageHandler mh, final AdRequest adr) {
        Map<String, Callback2> handlers = new HashMap<>();

        handlers.put("version", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onVersionMessage(webView, uri);
            }
        });

        handlers.put("failLoad", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onFailLoadMessage(adr, webView, uri);
            }
        });

        handlers.put("nobid", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onNoBidMessage(adr, webView, uri);
            }
        });

        // The "*" entry only logs the message as unknown.
        handlers.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                onFallbackMessage(webView, uri);
            }
        });

        handlers.put("shouldRewardUser", new Callback2<WebView, Uri>() {
            @Override
            public void callback(WebView webView, Uri uri) {
                shouldRewardUser(adr, webView, uri);
            }
        });

        // MessageHandler
        if (null == mh) {
            // With a null MessageHandler the table is built but discarded, and no page-loaded
            // listener is added.
            return;
        }
        mh.addHandler(HANDLER_NAME, handlers);

        mh.addOnPageLoadedListener(new Callback2<WebView, Uri>() {

            @Override
            @RequiresApi(api = 19)
            public void callback(WebView webView, Uri uri) {
                // Blank pages never start the reward timer.
                if (null != uri && uri.toString().equals("about:blank")) {
                    return;
                }

                //enable rewarded video timer
                if (adr.getAdType() == AdRequest.AdType.REWARDED) {
                    // After 30 seconds the script appends a hidden iframe whose src uses the fm
                    // scheme with the shouldRewardUser message name, tying it to the entry
                    // registered above.
                    String snippet = "(function () {\n" +
                            "  var rewardAfter = 30; // seconds;\n" +
                            "  \n" +
                            "  console.log(\"Starting Rewarded timer.\");\n" +
                            "  setTimeout(function () {\n" +
                            "    var iframe = document.createElement(\"iframe\");\n" +
                            "    \n" +
                            "    iframe.src = \"fm://shouldRewardUser\";\n" +
                            "    iframe.style.display = \"none\";\n" +
                            "    \n" +
                            "    document.body.appendChild(iframe);\n" +
                            "    \n" +
                            "    console.log(\"done\");\n" +
                            "  }, 1000 * rewardAfter);\n" +
                            "})();";
                    // evaluateJavascript requires API 19, hence the annotation; the callback only
                    // logs whatever the snippet returned.
                    webView.evaluateJavascript(snippet, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            Log.w(TAG, "Initiated rewarded video timer , value = " + s);
                        }
                    });
                }

            }
        });
    }

    static String getJSVersionString() {
        return _JSVersionString;
    }

    // region Handlers

    private static void onFailLoadMessage(AdRequest adRequest, WebView view, Uri url_) {
        Log.w(TAG, "Fail Load");
        if (null != adRequest && null != adRequest.adRequestListener) {
            // A failed load and a no-bid report the same error code, so a listener cannot tell
            // them apart.
            adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
        }
    }

    private static void onFallbackMessage(WebView view, Uri url_) {
        Log.w(TAG, "Unknown Message: " + url_.toString());
    }

    private static void onNoBidMessage(AdRequest adRequest, WebView view, Uri url_) {
        Log.w(TAG, "Ad request failed");
        if (adRequest != null && adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnFailed(adRequest, AdZoneError.E_30401);
        }
    }

    private static void onVersionMessage(WebView view, Uri url_) {
        // When the versionString parameter is absent, the stored value becomes null and overwrites
        // any earlier version.
        _JSVersionString = url_.getQueryParameter("versionString");
    }

    private static void shouldRewardUser(AdRequest adRequest, WebView view, Uri uri) {
        if (adRequest != null) {
            if (adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                // Non-rewarded requests ignore this message. For rewarded ones, back press is
                // enabled first, then a listener is told only if it is a
                // RewardedAdRequestListener. Last, any MRAIDMessageHandler stored as a tag on
                // adView is asked to close.
                adRequest.enableBackPress(true);
                if (null != adRequest.adRequestListener && adRequest.adRequestListener instanceof RewardedAdRequestListener) {
                    ((RewardedAdRequestListener) adRequest.adRequestListener).shouldRewardUser();
                }

                // The MRAID handler is looked up through a view tag, so nothing happens when no
                // handler was attached under FM_MRAIDHandler.
                Object adMraidHandler = adRequest.adView.getTag(R.id.FM_MRAIDHandler);
                if (adMraidHandler != null) {
                    if (adMraidHandler instanceof MRAIDMessageHandler) {
                        ((MRAIDMessageHandler) adMraidHandler).handleCustomClose();
                    }
                }
            }
        }
    }
    // endregion
}
