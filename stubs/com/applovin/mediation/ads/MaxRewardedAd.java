// Stand-in for the AppLovin MAX SDK's MaxRewardedAd (an ad service's rewarded ad), see FullscreenAd: one per ad unit in the app; the video plays to its end and rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.app.Application;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private static Application application;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        if (activity.getApplication() != application) {
            application = activity.getApplication();
            instances.clear();
        }
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            instances.put(adUnitId, ad = new MaxRewardedAd(adUnitId));
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        setAdListener(listener);
    }

    public void showAd() {
        show();
    }

    @Override
    void whileShowing(MaxAd ad) {
        listener.onRewardedVideoStarted(ad);
        listener.onRewardedVideoCompleted(ad);
        listener.onUserRewarded(ad, new MaxReward());
    }
}
