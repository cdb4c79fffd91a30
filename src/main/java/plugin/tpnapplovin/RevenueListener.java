package plugin.tpnapplovin;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * Converts each paid MAX impression into a positional list, in the order that
 * plugin.tpnloomit.RevenueListener uses, and hands it to TPNAppLovinWrapper.notifyRevenueReport.
 */
public class RevenueListener implements MaxAdRevenueListener {
    private static final String TAG = "TPNAppLovin";
    private final LuaLoader network;
    private final TPNAppLovinWrapper tpnAppLovinWrapper;
    private String screen;

    public RevenueListener(LuaLoader network, TPNAppLovinWrapper tpnAppLovinWrapper) {
        this.network = network;
        this.tpnAppLovinWrapper = tpnAppLovinWrapper;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        Log.d(TAG, "onAdRevenuePaid with adUnitId: " + maxAd.getAdUnitId());

        // Only impressions with positive revenue are reported
        if (maxAd.getRevenue() > 0) {
            ArrayList<String> revenueDetails = new ArrayList<>();
            revenueDetails.add("ad_impression");
            revenueDetails.add(maxAd.getFormat().getLabel());
            revenueDetails.add("AppLovin");
            revenueDetails.add(maxAd.getNetworkName());
            revenueDetails.add(maxAd.getAdUnitId());
            // Revenue in USD, as text
            revenueDetails.add(String.valueOf(maxAd.getRevenue()));
            // This is null until a screen setter has been called.
            revenueDetails.add(screen);
            revenueDetails.add("USD");
            revenueDetails.add(AppLovinSdk.getInstance(TPNEnvironmentBase.getActivity().get()).getConfiguration().getCountryCode());

            tpnAppLovinWrapper.notifyRevenueReport(revenueDetails);
        }
    }
}
