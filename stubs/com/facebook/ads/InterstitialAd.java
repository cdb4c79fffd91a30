// Stand-in for Facebook Audience Network's InterstitialAd (an ad service's full-screen ad): a load fills; a show is displayed, then dismissed; AdNetwork.tapShowingAd() is the user's tap while it shows.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        load(config);
    }

    @Override
    void displayed() {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
    }

    @Override
    void closed() {
        listener.onInterstitialDismissed(this);
    }

    public static class InterstitialAdLoadConfigBuilder
            extends LoadConfigBuilder<InterstitialAdListener, InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig> {
        @Override
        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }

    public static class InterstitialLoadAdConfig extends LoadConfig<InterstitialAdListener> {
        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            super(listener, bid);
        }
    }
}
