package com.renriria.sdk;

import android.webkit.WebView;
import android.widget.ImageButton;

// An ad's request as its ad view holds it: the WebView showing the ad, the listener told of the ad's events
// and the close button; the ad view gives it to AdZoneWebViewClient.
class AdRequest {
    enum AdType {
        BANNER,
        INTERSTITIAL,
        REWARDED,
    }

    private final AdType adType;
    final WebView adView;
    final AdRequestListener adRequestListener;
    final ImageButton closeImageButton;

    // whether the back key may close the ad; the ad view reads it
    boolean backPressEnabled;

    AdRequest(AdType adType, WebView adView, AdRequestListener adRequestListener, ImageButton closeImageButton) {
        this.adType = adType;
        this.adView = adView;
        this.adRequestListener = adRequestListener;
        this.closeImageButton = closeImageButton;
    }

    AdType getAdType() {
        return adType;
    }

    void enableBackPress(boolean enable) {
        backPressEnabled = enable;
    }
}
