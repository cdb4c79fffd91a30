/*
 * Relays AppLovin MAX banner view callbacks to the BannerWrapper. Only clicks, load results and
 * display failures are forwarded: a load marks the unit available or not, and a display failure is
 * reported as a close. The displayed, hidden, expanded and collapsed callbacks do nothing, and no
 * video start or end is signalled for banners.
 */
package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import plugin.tpnads.BannerWrapper;

public class BannerDelegate implements MaxAdViewAdListener {

    private static final String TAG = "TPNAppLovin";
    private LuaLoader network;
    private BannerWrapper bannerWrapper;

    public BannerDelegate(LuaLoader network, BannerWrapper bannerWrapper) {
        this.network = network;
        this.bannerWrapper = bannerWrapper;
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(MaxAd maxAd) {

    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        Log.d(TAG, "onAdClicked Banner with adUnitId: " + maxAd.getAdUnitId());
        bannerWrapper.notifyClicked();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        Log.d(TAG, "onAdLoadFailed Banner for adUnitId " + adUnitId + " with ErrorCode:" + maxError.getMessage());
        bannerWrapper.notifyAvailabilityChanged(adUnitId, false);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        Log.d(TAG, "onAdDisplayFailed Banner for adUnitId " + maxAd.getAdUnitId() + " with ErrorCode:" + maxError.getMessage());
        // Reported as a close for the unit; the banner view stays in the layout until
        // destroyBanner or a later cacheBanner removes it.
        bannerWrapper.notifyClosed(maxAd.getAdUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        Log.d(TAG, "onAdLoaded Banner for adUnitId " + maxAd.getAdUnitId());
        // Each load, including the in-place reload that showBanner triggers while a banner is on
        // screen, reports the unit available again.
        bannerWrapper.notifyAvailabilityChanged(maxAd.getAdUnitId(), true);
    }

    @Override
    public void onAdExpanded(MaxAd maxAd) {

    }

    @Override
    public void onAdCollapsed(MaxAd maxAd) {

    }
}
