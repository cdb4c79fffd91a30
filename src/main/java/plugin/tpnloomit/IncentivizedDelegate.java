/*
 * Turns the mediation SDK's rewarded-ad events into IncentivizedWrapper's Lua notifications and
 * LuaLoader's end signal. A load or a failed load flips the ad unit's availability, and a click
 * passes the ad unit id. A dismissal or a failed show closes the ad with the reward flag and then
 * tells network the ad has ended. onEarnedReward sets that flag and onLoaded clears it.
 * Impressions go to network's revenue listener, tagged REWARDED.
 */
package plugin.tpnloomit;

import android.util.Log;

import androidx.annotation.NonNull;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.RewardedAds;

import plugin.tpnads.IncentivizedWrapper;

/**
 * Forwards rewarded ad events to incentivizedWrapper and ends the show through network. On close it
 * reports whether the user earned the reward.
 */
public class IncentivizedDelegate implements RewardedAds.Listener {
    private final static String TAG = "TPNLoomit";

    private final LuaLoader network;
    private final IncentivizedWrapper incentivizedWrapper;
    /**
     * Set by onEarnedReward and cleared on each load, so a reward never carries over to the next ad.
     */
    public boolean shouldGiveReward = false;

    public IncentivizedDelegate(LuaLoader network, IncentivizedWrapper incentivizedWrapper) {
        this.network = network;
        this.incentivizedWrapper = incentivizedWrapper;
    }

    @Override
    public void onLoaded(@NonNull String adUnitId, @NonNull LoadResult result) {
        Log.d(TAG, "onLoaded Rewarded for adUnitId " + adUnitId);
        shouldGiveReward = false;
        incentivizedWrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onFailedToLoad(@NonNull String adUnitId, @NonNull LoadError error) {
        Log.d(TAG, "onFailedToLoad Rewarded for adUnitId " + adUnitId + ": " + error.getMessage());
        incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onFailedToShow(@NonNull String adUnitId, @NonNull ShowError error) {
        Log.d(TAG,
                "onAdDisplayFailed Rewarded for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
        // A failed show reaches Lua as a close, giving the same single end signal as a dismissal;
        // the reward flag is passed as it stands, normally false after a load.
        incentivizedWrapper.notifyClosed(adUnitId, shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onShowed(@NonNull String adUnitId) {
        Log.d(TAG, "onShowed Rewarded with adUnitId: " + adUnitId);
    }

    @Override
    public void onEarnedReward(@NonNull String adUnitId) {
        shouldGiveReward = true;
    }

    @Override
    public void onDismissed(@NonNull String adUnitId) {
        Log.d(TAG, "onDismissed Rewarded with adUnitId: " + adUnitId);
        // The flag reflects whether onEarnedReward came before this; for example, load, show, earn
        // and dismiss give (adUnitId, true), while dismissing before the reward gives false.
        incentivizedWrapper.notifyClosed(adUnitId, shouldGiveReward);
        network.notifyEnded();
    }

    @Override
    public void onImpression(@androidx.annotation.Nullable String placement, @NonNull ImpressionData data) {
        Log.d(TAG, "Rewarded onImpression. Placement " + placement + " ecpm: " + data.getEcpm());
        // The ecpm above is only logged; the whole impression data goes to revenue reporting with
        // the format name REWARDED.
        network.revenueListener.onAdRevenue(data, "REWARDED");
    }

    @Override
    public void onClicked(@NonNull String adUnitId) {
        Log.d(TAG, "onAdClicked Rewarded with adUnitId: " + adUnitId);
        incentivizedWrapper.notifyClicked(adUnitId);
    }
}
