/*
 * Relays AppLovin MAX rewarded ad callbacks to the IncentivizedWrapper and tracks whether the user
 * earned the reward. The flag is cleared when an ad loads, set by onUserRewarded, and read when
 * the ad is hidden or fails to display, so the close notice tells Lua whether to grant the reward.
 * Both closing paths also call LuaLoader.notifyEnded, pairing with the notifyVideoStarted that
 * showIncentivized sends before showing.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import plugin.tpnads.IncentivizedWrapper;

public class IncentivizedDelegate implements MaxRewardedAdListener {

    private static final String TAG = "TPNAppLovin";
    private LuaLoader network;
    private IncentivizedWrapper incentivizedWrapper;
    /**
     * Reward state of the current ad; once set, it stays true until the next onAdLoaded clears it.
     */
    private boolean shouldGiveReward = false;

    public IncentivizedDelegate(LuaLoader network, IncentivizedWrapper incentivizedWrapper) {
        this.network = network;
        this.incentivizedWrapper = incentivizedWrapper;
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "onAdClicked Rewarded with adUnitId: " + maxAd.getAdUnitId());
        // Unlike the interstitial and app-open delegates, the click notice carries the ad unit id.
        incentivizedWrapper.notifyClicked(maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed Rewarded for adUnitId " + adUnitId + " with ErrorCode:" + maxError.getMessage());
        incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed Rewarded for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // Passes the current flag rather than false, so a failure reported after onUserRewarded
        // still closes with the reward.
        incentivizedWrapper.notifyClosed(maxAd.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed Rewarded with adUnitId: " + maxAd.getAdUnitId());
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d(TAG, "onAdHidden Rewarded with adUnitId: " + maxAd.getAdUnitId());
        // Example: onAdLoaded sets the flag false, onUserRewarded sets it true, then hiding
        // reports notifyClosed(unit, true); if onUserRewarded never fires, hiding reports false.
        incentivizedWrapper.notifyClosed(maxAd.getAdUnitId(), shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded Rewarded for adUnitId " + maxAd.getAdUnitId());
        // Cleared on load so a reward earned in an earlier showing does not carry over into this
        // one.
        shouldGiveReward = false;
        incentivizedWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd maxAd) {
        Log.d(TAG, "onRewardedVideoStarted Rewarded with adUnitId: " + maxAd.getAdUnitId());
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd) {
        Log.d(TAG, "onRewardedVideoCompleted Rewarded with adUnitId: " + maxAd.getAdUnitId());
    }

    @Override
    public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        shouldGiveReward = true;
    }
}
