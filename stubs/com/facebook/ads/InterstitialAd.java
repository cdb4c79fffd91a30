// Stand-in for Facebook Audience Network's InterstitialAd (an ad service's full-screen ad): a load fills; a show is displayed, then dismissed; AdNetwork.tapShowingAd() is the user's tap while it shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        AdNetwork.load(placementId, () -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        }, error -> {
            if (!destroyed && listener != null) listener.onError(this, error);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** False when there is no loaded ad to show; an ad shows once. The user closes it at once. */
    public boolean show() {
        if (!loaded || destroyed || listener == null) return false;
        loaded = false;
        showing = true;
        AdNetwork.setShowingAdClick(() -> listener.onAdClicked(this));
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        AdNetwork.post(() -> {
            if (!showing) return;
            showing = false;
            AdNetwork.setShowingAdClick(null);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (showing) AdNetwork.setShowingAdClick(null);
        showing = false;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
