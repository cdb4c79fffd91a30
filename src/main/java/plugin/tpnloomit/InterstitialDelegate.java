/*
 * Relays interstitial ad events from the mediation SDK to an InterstitialWrapper and the loader.
 * Loads set availability per ad unit. Both dismissal and show failure close the ad and call
 * notifyEnded. Impressions report revenue tagged INTER, and clicks are forwarded without the ad
 * unit id. Unlike the app-open delegate, it does not observe the process lifecycle.
 */
package plugin.tpnloomit;

import android.util.Log;

import androidx.annotation.NonNull;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.InterstitialAds;

import plugin.tpnads.InterstitialWrapper;

@SuppressWarnings("WeakerAccess")
public class InterstitialDelegate implements InterstitialAds.Listener {
    private final static String TAG = "TPNLoomit";

    private final LuaLoader network;
    private final InterstitialWrapper interstitialWrapper;

    public InterstitialDelegate(LuaLoader network, InterstitialWrapper interstitialWrapper) {
        this.network = network;
        this.interstitialWrapper = interstitialWrapper;
    }

    @Override
    public void onLoaded(@NonNull String adUnitId, @NonNull LoadResult result) {
        Log.d(TAG, "onLoaded Interstitial for adUnitId " + adUnitId);
        // True marks the ad unit as ready; onFailedToLoad sets it back to false.
        interstitialWrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onFailedToLoad(@NonNull String adUnitId, @NonNull LoadError error) {
        Log.d(TAG, "onFailedToLoad Interstitial for adUnitId " + adUnitId + ": " + error.getMessage());
        interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onFailedToShow(@NonNull String adUnitId, @NonNull ShowError error) {
        Log.d(TAG,
                "onAdDisplayFailed Interstitial for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
        interstitialWrapper.notifyClosed(adUnitId);
        // Closing is reported before notifyEnded, the same order as in onDismissed.
        network.notifyEnded();
    }

    @Override
    public void onShowed(@NonNull String adUnitId) {
        // Only logs; the close notification waits for onDismissed or onFailedToShow.
        Log.d(TAG, "onShowed Interstitial with adUnitId: " + adUnitId);
    }

    @Override
    public void onDismissed(@NonNull String adUnitId) {
        Log.d(TAG, "onDismissed Interstitial with adUnitId: " + adUnitId);
        interstitialWrapper.notifyClosed(adUnitId);
        network.notifyEnded();
    }

    @Override
    public void
    onImpression(@androidx.annotation.Nullable String placement, @NonNull ImpressionData data) {
        Log.d(TAG, "Interstitial onImpression. Placement " + placement + " ecpm: " + data.getEcpm());
        // Revenue goes through the loader's shared listener, tagged INTER to tell it apart from
        // app-open revenue.
        network.revenueListener.onAdRevenue(data, "INTER");
    }

    @Override
    public void onClicked(@NonNull String adUnitId) {
        Log.d(TAG, "onAdClicked Interstitial with adUnitId: " + adUnitId);
        // notifyClicked takes no ad unit id, so the click is not tied to a unit here.
        interstitialWrapper.notifyClicked();
    }
}
