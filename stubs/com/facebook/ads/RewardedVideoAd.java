// Stand-in for Facebook Audience Network's RewardedVideoAd (an ad service's full-screen ad): a load fills; a show logs its impression, the video completes, then closes; AdNetwork.tapShowingAd() is the user's tap while it shows.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullscreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config);
    }

    @Override
    void displayed() {
        listener.onLoggingImpression(this);
    }

    /** The video plays to its end, then the user closes it. */
    @Override
    void closed() {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }

    public static class RewardedVideoAdLoadConfigBuilder
            extends LoadConfigBuilder<RewardedVideoAdListener, RewardedVideoAdLoadConfigBuilder, RewardedVideoLoadAdConfig> {
        @Override
        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(listener, bid);
        }
    }

    public static class RewardedVideoLoadAdConfig extends LoadConfig<RewardedVideoAdListener> {
        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener, String bid) {
            super(listener, bid);
        }
    }
}
