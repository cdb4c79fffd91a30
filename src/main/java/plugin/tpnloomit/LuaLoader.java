/*
 * Adapts the XMediatorAds mediation SDK to the plugin's interstitial, rewarded and app-open ad
 * interfaces. init reads consent, test and user settings from the Bundle, then builds the
 * delegates and the revenue listener. It starts the SDK only when an appKey is given. Each cache
 * call goes through handledBeforeInitialization: before the SDK is ready the request is queued in
 * pendingCaches under initLock, and the start callback replays it with the success flag. Once the
 * SDK is ready, requests load directly or report availability at once. Show calls check readiness,
 * record the screen name, and then either show the ad or report a close through the matching
 * wrapper.
 */
package plugin.tpnloomit;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.drabenex.xmediator.core.api.entities.CMPDebugGeography;
import com.drabenex.xmediator.core.api.entities.CMPDebugSettings;
import com.drabenex.xmediator.core.api.entities.ConsentInformation;
import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.InitSettings;
import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.weldedor.android.xmediator.core.api.XMediatorAds;

import java.util.ArrayList;
import java.util.List;

import plugin.tpnads.AppOpenWrapper;
import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNAppOpenNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader
        extends TPNAdNetwork
        implements TPNInterstitialNetwork,
        TPNIncentivizedNetwork,
        TPNAppOpenNetwork {

    private static final String TAG = "TPNLoomit";

    /**
     * Guards the three status flags and pendingCaches, which this class reads and writes only
     * inside synchronized (initLock).
     */
    private final Object initLock = new Object();
    /**
     * At most one of initialized and initializing is true at a time. A failed start that is not
     * AppDisabled clears initializing and leaves all three flags false, so the next cache request
     * starts the SDK again.
     */
    private boolean isLoomitSdkInitialized = false;
    private boolean isLoomitSdkInitializing = false;
    /**
     * Set only by an AppDisabled init error and never cleared afterwards, so every later cache
     * request fails at once without another start.
     */
    private boolean isLoomitAppDisabled = false;
    private String loomitAppKey;
    private InitSettings loomitInitSettings;
    /**
     * Cache requests made before the SDK is ready; the start callback drains this list.
     */
    private final List<PendingCache> pendingCaches = new ArrayList<>();

    /**
     * Assigned in addWrappers. init passes these fields to the delegates and the revenue listener,
     * so those objects hold null if init runs before addWrappers.
     */
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private AppOpenWrapper appOpenWrapper;
    private TPNLoomitWrapper tpnLoomitWrapper;

    private InterstitialDelegate interstitialDelegate;
    private IncentivizedDelegate incentivizedDelegate;
    private AppOpenDelegate appOpenDelegate;
    public RevenueListener revenueListener;

    /**
     * Screen names set from Lua. The interstitial and rewarded names are copied into
     * revenueListener on each show; the app-open name goes straight to the SDK show call.
     */
    private String interstitialScreen;
    private String rewardedScreen;
    private String appOpenScreen;

    @Override
    protected void init(Bundle parameters) {
        // Bundle.getBoolean returns false for a missing key and getString returns null, so an
        // absent appKey skips SDK startup below.
        boolean isUserConsentGiven = parameters.getBoolean("hasUserConsent");
        Boolean isChildDirected = parameters.getBoolean("isAgeRestrict");
        parameters.getBoolean("isGDPRApplies");
        boolean enableTestAds = parameters.getBoolean("hasDebugTools");
        String userId = parameters.getString("firebaseUserId");
        String appKey = parameters.getString("appKey");

        UserProperties userProperties = new UserProperties();
        userProperties.setUserId(userId);

        // The consent object receives the consent flag, its negation, the age restriction flag, a
        // fixed false and debug settings with the geography disabled. hasDebugTools turns on both
        // test ads and verbose logging. This local is stored in the field only when an appKey
        // exists.
        InitSettings loomitInitSettings =
                new InitSettings.Builder()
                        .setConsentInformation(new ConsentInformation(
                                isUserConsentGiven,
                                !isUserConsentGiven,
                                isChildDirected,
                                false,
                                new CMPDebugSettings(CMPDebugGeography.Disabled.INSTANCE)))
                        .setTest(enableTestAds)
                        .setVerbose(enableTestAds)
                        .setUserProperties(userProperties)
                        .build();

        // Initialize delegates (the cache and show paths use them, with an appKey or without)
        interstitialDelegate = new InterstitialDelegate(this, interstitialWrapper);
        incentivizedDelegate = new IncentivizedDelegate(this, incentivizedWrapper);
        appOpenDelegate = new AppOpenDelegate(this, appOpenWrapper);

        // Initialize revenue listener (one instance for TPNLoomit)
        revenueListener = new RevenueListener(tpnLoomitWrapper);

        // With no appKey nothing is stored or started, but the delegates and revenue listener
        // above still exist for the show paths.
        if (appKey != null) {
            this.loomitAppKey = appKey;
            this.loomitInitSettings = loomitInitSettings;

            // Always initialize at app launch
            synchronized (initLock) {
                startLoomitSdk();
            }
        }
    }

    /**
     * A deferred cache request; run receives true if the SDK started (ReInit included) and false
     * otherwise.
     */
    private interface PendingCache {
        void run(boolean success);
    }

    /**
     * Triggers the Loomit SDK initialization once. Should be called under [initLock].
     * When the SDK callback arrives, sets up delegate listeners and runs any cache requests
     * that were deferred while waiting for initialization.
     */
    private void startLoomitSdk() {
        // Returning early keeps a single start in flight. Repeated cache calls during
        // initialization only queue, and an AppDisabled result stops all further attempts.
        if (isLoomitSdkInitialized || isLoomitSdkInitializing || isLoomitAppDisabled || loomitAppKey == null) {
            return;
        }
        isLoomitSdkInitializing = true;

        XMediatorAds.startWith(
                TPNEnvironmentBase.getActivity().get(),
                this.loomitAppKey,
                this.loomitInitSettings,
                initResult -> {
                    // Any non-Error result succeeds, and so does Error.ReInit; every other Error
                    // subtype counts as failure.
                    boolean isInitSuccessful = !(initResult instanceof InitResult.Error)
                            || initResult instanceof InitResult.Error.ReInit;

                    List<PendingCache> deferredCaches;
                    synchronized (initLock) {
                        isLoomitSdkInitializing = false;
                        if (isInitSuccessful) {
                            Log.d(TAG, "Initialized");
                            // Only a successful callback sets this flag, and startLoomitSdk never
                            // starts again once it is set, so the delegate listeners below are
                            // registered once.
                            isLoomitSdkInitialized = true;

                            // Setup delegate listeners
                            XMediatorAds.getInterstitial().addListener(interstitialDelegate);
                            XMediatorAds.getRewarded().addListener(incentivizedDelegate);
                            XMediatorAds.getAppOpen().addListener(appOpenDelegate);
                        } else {
                            isLoomitAppDisabled =
                                    initResult instanceof InitResult.Error.AppDisabled;
                            // The cast holds because a failed result is always an Error that is
                            // not ReInit.
                            String errorMessage = ((InitResult.Error) initResult).getMessage();
                            Log.d(TAG, "Initialization failed: " + errorMessage);
                        }
                        // Copy and clear under the lock, then run the requests outside it. This
                        // keeps SDK loads and wrapper calls from running while initLock is held,
                        // and any request added meanwhile lands in a fresh list.
                        deferredCaches = new ArrayList<>(pendingCaches);
                        pendingCaches.clear();
                    }

                    for (PendingCache pending : deferredCaches) {
                        // On failure each request reports its zone unavailable; on success each
                        // one loads. For example, two queued rewarded caches for one zone both
                        // call loadIncentivized.
                        pending.run(isInitSuccessful);
                    }
                    return null;
                }
        );
    }

    /**
     * Runs [cache] against the SDK once it's ready. If the SDK is already initialized,
     * returns false and the caller should proceed with its initialized path.
     * Otherwise it is deferred, and [cache] runs with the final result once the SDK
     * finishes initializing (or with false immediately if initialization has permanently failed).
     */
    private boolean handledBeforeInitialization(PendingCache cache) {
        synchronized (initLock) {
            // false tells the caller to load now; true means the request was queued or has already
            // been answered.
            if (isLoomitSdkInitialized) return false;

            // Reached while the SDK is initializing, or after a failure other than AppDisabled, in
            // which case startLoomitSdk retries the start.
            if (!isLoomitAppDisabled) {
                // SDK is initializing — defer this cache request until initialization completes
                Log.d(TAG, "Cache request deferred until the SDK finishes initializing");
                pendingCaches.add(cache);
                startLoomitSdk();
                return true;
            }
        }

        // App is disabled — cache fails right away, outside the lock
        cache.run(false);
        return true;
    }

    public void showMediationDebugger() {
        XMediatorAds.openDebuggingSuite(TPNEnvironmentBase.getActivity().get());
    }

    public void setInterstitialScreen(String screen) {
        this.interstitialScreen = screen;
    }

    public void setRewardedScreen(String screen) {
        this.rewardedScreen = screen;
    }

    public void setAppOpenScreen(String screen) {
        this.appOpenScreen = screen;
    }

    /**
     * Public pass-through to the inherited notifyVideoEnded, callable by the delegates that
     * receive this instance.
     */
    public void notifyEnded() {
        notifyVideoEnded();
    }

    @Override
    public void cacheIncentivized(String zoneId) {
        // The lambda runs later from the SDK start callback, or at once with false when the app is
        // disabled. Interstitial and app-open caches use the same pattern.
        if (!handledBeforeInitialization(success -> {
            if (success) {
                loadIncentivized(zoneId);
            } else {
                incentivizedWrapper.notifyAvailabilityChanged(zoneId, false);
            }
        })) {
            loadIncentivized(zoneId);
        }
    }

    private void loadIncentivized(String zoneId) {
        Log.d(TAG, "cacheIncentivized for zoneId " + zoneId);
        // An ad that is already loaded is reported available without loading again, after the
        // delegate's shouldGiveReward is reset to false.
        if (XMediatorAds.getRewarded().isReady(zoneId)) {
            incentivizedDelegate.shouldGiveReward = false;
            incentivizedWrapper.notifyAvailabilityChanged(zoneId, true);
        } else {
            XMediatorAds.getRewarded().load(zoneId);
        }
    }

    @Override
    public void showIncentivized(String zoneId) {
        Log.d(TAG, "showIncentivized for zoneId " + zoneId);
        // Set before show so a revenue report raised for this impression carries the rewarded
        // screen name.
        revenueListener.setScreen(rewardedScreen);

        if (XMediatorAds.getRewarded().isReady(zoneId)) {
            // Video start is reported before the SDK show call. When no ad is ready, the wrapper
            // gets a close with false instead.
            notifyVideoStarted();
            Activity activity = TPNEnvironmentBase.getActivity().get();
            XMediatorAds.getRewarded().show(zoneId, activity);
        } else {
            incentivizedWrapper.notifyClosed(zoneId, false);
        }
    }

    @Override
    public void cacheInterstitial(String zoneId) {
        if (!handledBeforeInitialization(success -> {
            if (success) {
                loadInterstitial(zoneId);
            } else {
                interstitialWrapper.notifyAvailabilityChanged(zoneId, false);
            }
        })) {
            loadInterstitial(zoneId);
        }
    }

    private void loadInterstitial(String zoneId) {
        Log.d(TAG, "cacheInterstitial for zoneId " + zoneId);
        // Uses the same readiness check that showInterstitial and external callers of
        // hasInterstitialReady use.
        if (this.hasInterstitialReady(zoneId)) {
            interstitialWrapper.notifyAvailabilityChanged(zoneId, true);
        } else {
            XMediatorAds.getInterstitial().load(zoneId);
        }
    }

    @Override
    public void showInterstitial(String zoneId) {
        Log.d(TAG, "showInterstitial for zoneId " + zoneId);
        revenueListener.setScreen(interstitialScreen);

        if (this.hasInterstitialReady(zoneId)) {
            Activity activity = TPNEnvironmentBase.getActivity().get();
            notifyVideoStarted();
            XMediatorAds.getInterstitial().show(zoneId, activity);
        } else {
            interstitialWrapper.notifyClosed(zoneId);
        }
    }

    @Override
    public boolean hasInterstitialReady(String zoneId) {
        return XMediatorAds.getInterstitial().isReady(zoneId);
    }

    @Override
    public void cacheAppOpen(String zoneId) {
        // Set before the initialization check, so it is true even when the request is deferred or
        // fails.
        appOpenDelegate.isAbleToCallLua = true;

        if (!handledBeforeInitialization(success -> {
            if (success) {
                loadAppOpen(zoneId);
            } else {
                appOpenWrapper.notifyAvailabilityChanged(zoneId, false);
            }
        })) {
            loadAppOpen(zoneId);
        }
    }

    private void loadAppOpen(String zoneId) {
        Log.d(TAG, "cacheAppOpen for zoneId " + zoneId);
        if (XMediatorAds.getAppOpen().isReady(zoneId)) {
            appOpenWrapper.notifyAvailabilityChanged(zoneId, true);
        } else {
            XMediatorAds.getAppOpen().load(zoneId);
        }
    }

    @Override
    public void showAppOpen(String zoneId) {
        Log.d(TAG, "showAppOpen for zoneId " + zoneId);

        if (XMediatorAds.getAppOpen().isReady(zoneId)) {
            Activity activity = TPNEnvironmentBase.getActivity().get();
            notifyVideoStarted();
            // The app-open screen goes to the SDK directly rather than through revenueListener,
            // with an empty string when none was set.
            XMediatorAds.getAppOpen().show(zoneId, activity, appOpenScreen != null ? appOpenScreen : "");
        } else {
            appOpenWrapper.notifyClosed(zoneId);
        }
    }

    @Override
    protected void addWrappers() {
        // Assigns the wrapper fields that init later hands to the delegates and the revenue
        // listener.
        wrappers.add(appOpenWrapper = new AppOpenWrapper(this));
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
        wrappers.add(tpnLoomitWrapper = new TPNLoomitWrapper(this));
    }
}
