// Stand-in for Facebook Audience Network's RewardedVideoAd (an ad service's full-screen ad): a load fills; a show logs its impression, the video completes, then closes; AdNetwork.tapShowingAd() is the user's tap while it shows.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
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

    /** False when there is no loaded ad to show; an ad shows once. The video plays to its end, then the user closes it. */
    public boolean show() {
        if (!loaded || destroyed || listener == null) return false;
        loaded = false;
        showing = true;
        AdNetwork.setShowingAdClick(() -> listener.onAdClicked(this));
        listener.onLoggingImpression(this);
        AdNetwork.post(() -> {
            if (!showing) return;
            showing = false;
            AdNetwork.setShowingAdClick(null);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (showing) AdNetwork.setShowingAdClick(null);
        showing = false;
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private String bid;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }

    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener listener;
        final String bid;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
