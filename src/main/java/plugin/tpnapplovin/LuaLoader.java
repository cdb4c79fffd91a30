/*
 * Bridges the Lua ad wrappers to the AppLovin MAX SDK for interstitial, rewarded, banner and
 * app-open ads. init starts the SDK and applies the privacy settings once the SDK reports ready.
 * It also creates the delegates and revenue listener that the cache methods attach to each ad
 * object, so init must run before any cache or show call. Each cache method builds an ad object
 * for one unit id and stores it in its field, or reports the unit unavailable at once while the
 * SDK is not initialized; load results then reach Lua through the delegates. When no ready ad
 * exists, a show method reports a close straight away, and interstitial and rewarded shows are
 * bracketed by video-started and video-ended notices.
 */
package plugin.tpnapplovin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.applovin.sdk.AppLovinTargetingData;

import java.util.ArrayList;

import plugin.tpnads.AppOpenWrapper;
import plugin.tpnads.BannerWrapper;
import plugin.tpnads.IncentivizedWrapper;
import plugin.tpnads.InterstitialWrapper;
import plugin.tpnads.TPNAdNetwork;
import plugin.tpnads.TPNAppOpenNetwork;
import plugin.tpnads.TPNBannerNetwork;
import plugin.tpnads.TPNIncentivizedNetwork;
import plugin.tpnads.TPNInterstitialNetwork;
import plugin.tpnlibrarybase.TPNEnvironmentBase;

public class LuaLoader extends TPNAdNetwork implements TPNInterstitialNetwork, TPNIncentivizedNetwork, TPNBannerNetwork, TPNAppOpenNetwork {
    private static final String TAG = "TPNAppLovin";

    /**
     * Set only inside the SDK initialization callback; each cache method and setIsAgeRestrictUser
     * check it first.
     */
    private boolean isAppLovinSdkInitialized = false;
    /**
     * True while screenLayoutForBanner is attached to the content view; set by showBannerView and
     * cleared by removeBannerView.
     */
    private boolean isBannerShown;
    /**
     * Screen names handed to the revenue listener when the matching ad is shown; null until their
     * setters are called.
     */
    private String interstitialScreen;
    private String rewardedScreen;

    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private MaxAdView bannerAd;
    private MaxAppOpenAd appOpenAd;

    private RevenueListener revenueListener;
    private InterstitialDelegate interstitialDelegate;
    private IncentivizedDelegate incentivizedDelegate;
    private BannerDelegate bannerDelegate;
    private AppOpenDelegate appOpenDelegate;

    /**
     * Full-size layout created for each shown banner, so that the banner can be aligned inside it
     * and removed as one view.
     */
    private RelativeLayout screenLayoutForBanner;

    private TPNAppLovinWrapper tpnAppLovinWrapper;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedWrapper incentivizedWrapper;
    private BannerWrapper bannerWrapper;
    private AppOpenWrapper appOpenWrapper;

    /**
     * Each segment of the table becomes a "key:value" keyword of the SDK's targeting data, added
     * to those it has.
     */
    public void addSegmentTargeting(Bundle segments) {
        final AppLovinTargetingData targetingData = AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getTargetingData();
        final ArrayList<String> keywords = new ArrayList<>();
        // Existing keywords are copied first so the segments are appended; when the SDK has none
        // yet, the list starts empty.
        if (targetingData.getKeywords() != null) {
            keywords.addAll(targetingData.getKeywords());
        }
        for (String key : segments.keySet()) {
            // Example: a bundle with level=5 adds the keyword level:5; values go through string
            // concatenation, so a null value gives key:null.
            keywords.add(key + ":" + segments.get(key));
        }
        targetingData.setKeywords(keywords);
    }

    @Override
    protected void addWrappers() {
        // Each wrapper is kept in its own field as well as in the list, because the cache, show
        // and destroy methods notify it directly.
        wrappers.add(appOpenWrapper = new AppOpenWrapper(this));
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(bannerWrapper = new BannerWrapper(this));
        wrappers.add(incentivizedWrapper = new IncentivizedWrapper(this));
        wrappers.add(tpnAppLovinWrapper = new TPNAppLovinWrapper(this));
    }

    @Override
    public void cacheAppOpen(String adUnitId) {
        // Set before the initialization check, so lifecycle events start reaching Lua after the
        // first call even if that call reports the ad unavailable.
        appOpenDelegate.isAbleToCallLua = true;
        if (!isAppLovinSdkInitialized) {
            appOpenWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }
        Log.d(TAG, "cacheAppOpen for adUnitID " + adUnitId);
        final Activity activity = TPNEnvironmentBase.getActivity().get();
        // Each call makes a new app-open ad for this unit; showAppOpen shows whichever one was
        // cached last.
        appOpenAd = new MaxAppOpenAd(adUnitId, activity);
        appOpenAd.setListener(appOpenDelegate);
        appOpenAd.loadAd();
    }

    @Override
    public void cacheBanner(String adUnitId) {
        if (!isAppLovinSdkInitialized) {
            bannerWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }
        Log.d(TAG, "cacheBanner for adUnitID " + adUnitId);

        final Activity activity = TPNEnvironmentBase.getActivity().get();
        // A banner on screen is taken off and destroyed on the UI thread before the new one
        // replaces it, so refresh and destroy act on the banner that is shown.
        if (isBannerShown) {
            // The shown banner is captured now because the posted runnable may run after bannerAd
            // is reassigned below.
            final MaxAdView shownBannerAd = bannerAd;
            TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    removeBannerView();
                    shownBannerAd.destroy();
                }
            });
        }
        bannerAd = new MaxAdView(adUnitId, activity);
        bannerAd.setListener(bannerDelegate);

        // Disable auto-refresh; the banner is reloaded manually in showBanner
        bannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
        bannerAd.stopAutoRefresh();
        // The loaded banner is not put on screen here; showBanner attaches it, and BannerDelegate
        // reports the load result.
        bannerAd.loadAd();
    }

    @Override
    public void cacheIncentivized(String adUnitId) {
        if (!isAppLovinSdkInitialized) {
            incentivizedWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }
        Log.d(TAG, "cacheIncentivized for zoneId " + adUnitId);

        final Activity activity = TPNEnvironmentBase.getActivity().get();
        // The mute setting is applied again before each load, so a change to the wrapper's
        // isAudioMuted reaches the next ad.
        AppLovinSdk.getInstance(activity).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);

        // getInstance returns the SDK's ad object for this unit id, so the listeners are set again
        // on each cache call.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(incentivizedDelegate);
        rewardedAd.setRevenueListener(revenueListener);
        rewardedAd.loadAd();
    }

    @Override
    public void cacheInterstitial(String adUnitId) {
        if (!isAppLovinSdkInitialized) {
            interstitialWrapper.notifyAvailabilityChanged(adUnitId, false);
            return;
        }
        Log.d(TAG, "cacheInterstitial for zoneId " + adUnitId);
        final Activity activity = TPNEnvironmentBase.getActivity().get();
        AppLovinSdk.getInstance(activity).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);

        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(interstitialDelegate);
        interstitialAd.setRevenueListener(revenueListener);
        interstitialAd.loadAd();
    }

    @Override
    public void destroyBanner() {
        // Runs on the UI thread because it removes a view; the close is reported only when a
        // banner exists, so a second call in a row sends nothing.
        TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (bannerAd != null) {
                    // The unit id is read before destroy so the close notice can name it.
                    final String adUnitId = bannerAd.getAdUnitId();
                    removeBannerView();
                    bannerAd.destroy();
                    bannerAd = null;
                    bannerWrapper.notifyClosed(adUnitId);
                }
            }
        });
    }

    public void enableCreativeDebugger(Boolean enabled) {
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getSettings().setCreativeDebuggerEnabled(enabled);
    }

    @Override
    public boolean hasInterstitialReady(String adUnitId) {
        // Ready only when the cached interstitial belongs to the same unit id; asking for another
        // unit returns false even when an ad is loaded.
        return interstitialAd != null && adUnitId.equals(interstitialAd.getAdUnitId()) && interstitialAd.isReady();
    }

    @Override
    protected void init(Bundle bundle) {
        final Activity activity = TPNEnvironmentBase.getActivity().get();
        // Bundle.getBoolean gives false for missing keys, so absent options mean no consent, no
        // age restriction and GDPR not applying.
        final Boolean hasUserConsent = bundle.getBoolean("hasUserConsent");
        Boolean isAgeRestrict = bundle.getBoolean("isAgeRestrict");
        final Boolean isGDPRApplies = bundle.getBoolean("isGDPRApplies");
        Log.d(TAG, "HasUserConsent: " + hasUserConsent.toString());
        Log.d(TAG, "isAgeRestrict: " + Boolean.valueOf(isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict).toString());
        Log.d(TAG, "isGDPRApplies: " + isGDPRApplies.toString());

        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // Initialization is asynchronous: cache calls made before this callback runs report the ad
        // unavailable.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, apply privacy settings
                if (!isGDPRApplies) {
                    // Example: with isGDPRApplies false and the dialog state DOES_NOT_APPLY,
                    // consent is set to true and do-not-sell to false, whatever hasUserConsent
                    // holds.
                    if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                        //GDPR is not applicable
                        AppLovinPrivacySettings.setHasUserConsent(true, activity);
                        AppLovinPrivacySettings.setDoNotSell(false, activity);
                    } else {
                        //GDPR is applicable but we take care of it ourselves
                        AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity);
                        AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, activity);
                    }
                } else {
                    // The game says GDPR applies: its consent is set, whatever the dialog state.
                    AppLovinPrivacySettings.setHasUserConsent(hasUserConsent, activity);
                    AppLovinPrivacySettings.setDoNotSell(!hasUserConsent, activity);
                }

                // Age restriction applies if either the init options or the wrapper request it
                AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict || tpnAppLovinWrapper.isAgeRestrict, activity);
                // Set after the privacy settings, so no cache call can load an ad before consent
                // and age flags are in place.
                isAppLovinSdkInitialized = true;
            }
        });
        // The creative debugger is turned off on each init; enableCreativeDebugger can turn it on
        // later.
        enableCreativeDebugger(false);
        Log.d(TAG, "isMuted: " + tpnAppLovinWrapper.isAudioMuted.toString());
        AppLovinSdk.getInstance(activity).getSettings().setMuted(tpnAppLovinWrapper.isAudioMuted);
        // The cache and show methods attach these objects, so init must finish before any of them
        // is called.
        interstitialDelegate = new InterstitialDelegate(this, interstitialWrapper);
        incentivizedDelegate = new IncentivizedDelegate(this, incentivizedWrapper);
        bannerDelegate = new BannerDelegate(this, bannerWrapper);
        // Constructing the app-open delegate also registers it for process lifecycle events.
        appOpenDelegate = new AppOpenDelegate(this, appOpenWrapper);
        revenueListener = new RevenueListener(this, tpnAppLovinWrapper);
    }

    public void notifyEnded() {
        // Called by the interstitial and rewarded delegates when an ad is hidden or fails to
        // display, pairing with notifyVideoStarted in the show methods.
        notifyVideoEnded();
    }

    public void removeBannerView() {
        // Guarded by isBannerShown, so with no banner on screen it does nothing; callers run it on
        // the UI thread because it changes the view hierarchy.
        if (isBannerShown) {
            TPNEnvironmentBase.getActivity().getContentView().removeView(screenLayoutForBanner);
            isBannerShown = false;
        }
    }

    public void setInterstitialScreen(String interstitialScreen) {
        this.interstitialScreen = interstitialScreen;
    }

    public void setIsAgeRestrictUser(Boolean isAgeRestrict) {
        // Before the SDK is ready this does nothing; the init callback then reads
        // tpnAppLovinWrapper.isAgeRestrict instead.
        if (isAppLovinSdkInitialized) {
            Log.d(TAG, "isAgeRestrict: " + isAgeRestrict.toString());
            AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrict, TPNEnvironmentBase.getActivity().get());
        }
    }

    public void setMutedAudio(Boolean isMuted) {
        Log.d(TAG, "isMuted: " + isMuted.toString());
        // Takes effect at once; cacheInterstitial and cacheIncentivized apply
        // tpnAppLovinWrapper.isAudioMuted again before each load.
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getSettings().setMuted(isMuted);
    }

    public void setRewardedScreen(String rewardedScreen) {
        this.rewardedScreen = rewardedScreen;
    }

    @Override
    public void showAppOpen(String adUnitId) {
        Log.d(TAG, "showAppOpen for adUnitID " + adUnitId);
        // Regardless if an ad is cached or not, we should notify Lua about it
        if (appOpenAd != null && appOpenAd.isReady()) {
            // The close for a shown ad then comes from AppOpenDelegate when the ad is hidden or
            // fails to display.
            appOpenAd.showAd(adUnitId);
        } else {
            appOpenWrapper.notifyClosed(adUnitId);
        }
    }

    @Override
    public void showBanner(final String adUnitId, final int viewPosition) {
        // Three cases: with nothing cached and nothing shown it returns silently; a banner already
        // on screen is reloaded in place; otherwise the cached banner is attached on the UI
        // thread.
        if (!isBannerShown && bannerAd == null) {
            return;
        }
        if (isBannerShown) {
            bannerAd.loadAd();
            return;
        }
        TPNEnvironmentBase.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBannerView(viewPosition);
                // Reported as soon as the view is attached; BannerDelegate reports load results
                // separately.
                bannerWrapper.notifyAvailabilityChanged(adUnitId, true);
            }
        });
    }

    public void showBannerView(int position) {
        if (!isBannerShown) {
            final Activity activity = TPNEnvironmentBase.getActivity().get();

            // The height comes from the adaptive banner size in dp, converted to pixels for the
            // layout params; the width fills the parent.
            final int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPx);
            // Only -1 is treated specially and pins the banner to the bottom; any other value
            // leaves it at the top, RelativeLayout's default.
            if (position == -1) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            bannerAd.setLayoutParams(params);
            bannerAd.setBackgroundColor(Color.BLACK);
            bannerAd.setGravity(Gravity.CENTER);
            bannerAd.setHorizontalGravity(Gravity.CENTER);
            bannerAd.setVerticalGravity(Gravity.CENTER);
            screenLayoutForBanner = new RelativeLayout(activity);
            final RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            screenLayoutForBanner.setLayoutParams(newParams);
            screenLayoutForBanner.addView(bannerAd);
            TPNEnvironmentBase.getActivity().getContentView().addView(screenLayoutForBanner);
            isBannerShown = true;
        }
    }

    @Override
    public void showIncentivized(String adUnitId) {
        Log.d(TAG, "showIncentivized for zoneId " + adUnitId);
        // The screen is set before the ready check, so it changes even when no ad is shown.
        revenueListener.setScreen(rewardedScreen);
        if (rewardedAd != null && rewardedAd.isReady()) {
            // The start is signalled before showAd; IncentivizedDelegate sends the matching
            // notifyEnded when the ad is hidden or fails to display.
            notifyVideoStarted();
            rewardedAd.showAd();
        } else {
            // No ready ad gives an immediate close without a reward, and no video start or end.
            incentivizedWrapper.notifyClosed(adUnitId, false);
        }
    }

    @Override
    public void showInterstitial(String adUnitId) {
        Log.d(TAG, "showInterstitial for zoneId " + adUnitId);
        revenueListener.setScreen(interstitialScreen);
        // Unlike showIncentivized, the ready check also requires the cached ad to belong to this
        // unit id.
        if (hasInterstitialReady(adUnitId)) {
            notifyVideoStarted();
            interstitialAd.showAd();
        } else {
            interstitialWrapper.notifyClosed(adUnitId);
        }
    }

    public void showMediationDebugger() {
        AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).showMediationDebugger();
    }
}
