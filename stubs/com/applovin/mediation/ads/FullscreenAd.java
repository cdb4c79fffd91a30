// Part of the AppLovin MAX SDK stand-in (an ad service): what its full-screen ads share. A load fills later on the main thread (an empty ad unit id gets no fill); a show of the ready ad is displayed, pays its revenue and is hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    static final int NO_FILL = 204;
    static final int NOT_READY = -24;

    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd ad;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
                return;
            }
            ad = new MaxAd(adUnitId, format);
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** Shows the ready ad once: displayed, its revenue, what the kind adds (a reward), hidden. */
    void show() {
        final MaxAd shown = ad;
        ad = null;
        post(() -> {
            if (shown == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(NOT_READY, "Ad is not ready"));
                return;
            }
            listener.onAdDisplayed(shown);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(shown);
            }
            whileShowing(shown);
            listener.onAdHidden(shown);
        });
    }

    void whileShowing(MaxAd ad) {
    }
}
