/*
 * Relays app-open ad events from the mediation SDK to an AppOpenWrapper, and process lifecycle
 * events to the same wrapper. Load outcomes become per-ad-unit availability changes. A dismissal
 * and a show failure both close the ad and call notifyEnded on the loader, and impressions report
 * revenue tagged APPOPEN. Lifecycle events are forwarded only after other code sets
 * isAbleToCallLua to true; earlier events are dropped.
 */
package plugin.tpnloomit;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.weldedor.android.xmediator.core.api.AppOpenAds;

import plugin.tpnads.AppOpenWrapper;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class AppOpenDelegate implements AppOpenAds.Listener, LifecycleEventObserver {
    private final static String TAG = "TPNLoomit";
    private final LuaLoader network;
    private final AppOpenWrapper appOpenWrapper;

    /**
     * Gate for lifecycle forwarding. It starts false and is set from outside this class.
     */
    public boolean isAbleToCallLua = false;

    public AppOpenDelegate(LuaLoader network, AppOpenWrapper appOpenWrapper) {
        this.network = network;
        this.appOpenWrapper = appOpenWrapper;
        // Gives the anonymous Runnable a reference to this instance.
        AppOpenDelegate finalThis = this;
        // Observers of ProcessLifecycleOwner must be added on the main thread, so registration is
        // posted there and takes effect after the constructor returns.
        TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
                lifecycle.addObserver(finalThis);
            }
        });
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (isAbleToCallLua) {
            Log.d(TAG, "notifyApplicationEvent: " + event);
            // event.toString() gives the enum name, such as ON_START or ON_STOP.
            appOpenWrapper.notifyApplicationEvent(event.toString());
        }
    }

    @Override
    public void onLoaded(@NonNull String adUnitId, @NonNull LoadResult result) {
        Log.d(TAG, "onLoaded AppOpen for adUnitId " + adUnitId);
        appOpenWrapper.notifyAvailabilityChanged(adUnitId, true);
    }

    @Override
    public void onFailedToLoad(@NonNull String adUnitId, @NonNull LoadError error) {
        Log.d(TAG, "onFailedToLoad AppOpen for adUnitId " + adUnitId + ": " + error.getMessage());
        appOpenWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onFailedToShow(@NonNull String adUnitId, @NonNull ShowError error) {
        Log.d(TAG,
                "onAdDisplayFailed AppOpen for adUnitId " + adUnitId + " with ErrorCode:" + error.getMessage());
        // A show failure ends the ad the same way as onDismissed: the wrapper is told the unit
        // closed, then the loader is told the ad ended.
        appOpenWrapper.notifyClosed(adUnitId);
        network.notifyEnded();
    }

    @Override
    public void onShowed(@NonNull String adUnitId) {
        Log.d(TAG, "onShowed AppOpen with adUnitId: " + adUnitId);
    }

    @Override
    public void onDismissed(@NonNull String adUnitId) {
        Log.d(TAG, "onDismissed AppOpen with adUnitId: " + adUnitId);
        appOpenWrapper.notifyClosed(adUnitId);
        network.notifyEnded();
    }

    @Override
    public void onImpression(@androidx.annotation.Nullable String placement,
                             @NonNull ImpressionData data) {
        Log.d(TAG, "AppOpen onImpression. Placement " + placement + " ecpm: " + data.getEcpm());

        // revenueListener is a field of the loader. The APPOPEN tag separates this format from
        // INTER in InterstitialDelegate.
        network.revenueListener.onAdRevenue(data, "APPOPEN");
    }

    @Override
    public void onClicked(@NonNull String adUnitId) {
        Log.d(TAG, "onAdClicked AppOpen with adUnitId: " + adUnitId);
        appOpenWrapper.notifyClicked();
    }
}
