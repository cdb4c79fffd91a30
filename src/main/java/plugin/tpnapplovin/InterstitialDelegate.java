/*
 * Relays AppLovin MAX interstitial callbacks to the InterstitialWrapper. A load reports the unit
 * available and a failed load unavailable, while a click is passed on without the unit id. Hiding
 * and display failure both report a close and call LuaLoader.notifyEnded, which pairs with the
 * notifyVideoStarted that showInterstitial sends just before showing.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import plugin.tpnads.InterstitialWrapper;

public class InterstitialDelegate implements MaxAdListener {
    private static final String TAG = "TPNAppLovin";

    private LuaLoader network;
    private InterstitialWrapper interstitialWrapper;

    public InterstitialDelegate(LuaLoader network, InterstitialWrapper interstitialWrapper) {
        this.network = network;
        this.interstitialWrapper = interstitialWrapper;
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed Interstitial with adUnitId: " + maxAd.getAdUnitId());

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d(TAG, "onAdHidden Interstitial with adUnitId: " + maxAd.getAdUnitId());
        // Hiding is the normal end of a shown ad: Lua gets the close first, then notifyEnded ends
        // the video started in showInterstitial.
        interstitialWrapper.notifyClosed(maxAd.getAdUnitId());
        network.notifyEnded();
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "onAdClicked Interstitial with adUnitId: " + maxAd.getAdUnitId());
        interstitialWrapper.notifyClicked();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed Interstitial for adUnitId " + adUnitId + " with ErrorCode:" + maxError.getMessage());
        // Marks the unit unavailable; no reload is attempted here.
        interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed Interstitial for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // A failed display is reported to Lua as a close for that unit, and ends the video that
        // showInterstitial started.
        interstitialWrapper.notifyClosed(maxAd.getAdUnitId());
        network.notifyEnded();
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded Interstitial for adUnitId " + maxAd.getAdUnitId());
        // From here hasInterstitialReady returns true for this unit until a later
        // cacheInterstitial replaces interstitialAd.
        interstitialWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }
}
