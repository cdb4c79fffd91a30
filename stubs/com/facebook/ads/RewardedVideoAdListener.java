// Stand-in for Facebook Audience Network's RewardedVideoAdListener (an ad service's SDK).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
