/*
 * Relays AppLovin MAX app-open ad callbacks to the AppOpenWrapper, and also forwards process
 * lifecycle events to it as application events. Load results become availability changes, a hide
 * or a display failure becomes a close for the ad unit, and a click becomes a click notice.
 * Lifecycle events are forwarded only once isAbleToCallLua is true, which LuaLoader.cacheAppOpen
 * sets, so events before the first app-open cache call are ignored.
 */
package plugin.tpnapplovin;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import plugin.tpnads.AppOpenWrapper;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class AppOpenDelegate implements MaxAdListener, LifecycleEventObserver {
    private static final String TAG = "TPNAppLovin";
    /**
     * Starts false and is set to true by LuaLoader.cacheAppOpen, even when that call finds the SDK
     * not yet initialized.
     */
    public boolean isAbleToCallLua = false;
    private LuaLoader network;
    private AppOpenWrapper appOpenWrapper;

    public AppOpenDelegate(LuaLoader network, AppOpenWrapper appOpenWrapper) {
        final AppOpenDelegate finalThis = this;
        // Lifecycle observers must be added on the main thread, so the registration is posted to
        // the UI thread.
        TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessLifecycleOwner.get().getLifecycle().addObserver(finalThis);
            }
        });
        this.network = network;
        this.appOpenWrapper = appOpenWrapper;
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        Log.d(TAG, "onAdDisplayed AppOpen with adUnitId: " + maxAd.getAdUnitId());

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        Log.d(TAG, "onAdHidden AppOpen with adUnitId: " + maxAd.getAdUnitId());
        // Hiding ends the ad, so Lua gets a close for this unit; unlike the interstitial and
        // rewarded delegates, no video-ended notice is sent to LuaLoader.
        appOpenWrapper.notifyClosed(maxAd.getAdUnitId());
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "onAdClicked AppOpen with adUnitId: " + maxAd.getAdUnitId());
        appOpenWrapper.notifyClicked();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed AppOpen for adUnitId " + adUnitId + " with ErrorCode:" + maxError.getMessage());
        // A failed load marks this unit unavailable; no reload is attempted here.
        appOpenWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed AppOpen for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // A display failure is reported the same way as a normal hide.
        appOpenWrapper.notifyClosed(maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded AppOpen for adUnitId " + maxAd.getAdUnitId());
        appOpenWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (isAbleToCallLua) {
            appOpenWrapper.notifyApplicationEvent(event.toString());
        }
    }
}
