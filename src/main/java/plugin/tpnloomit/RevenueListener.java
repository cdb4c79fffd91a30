/*
 * Turns SDK impression data into a nine-string revenue record and hands it to
 * TPNLoomitWrapper.notifyRevenueReport. setScreen stores the screen name that each later report
 * carries, which is null until it is first set.
 */
package plugin.tpnloomit;

import android.util.Log;

import com.drabenex.xmediator.core.api.entities.ImpressionData;

import java.util.ArrayList;

public class RevenueListener {
    private static final String TAG = "TPNLoomit";
    private final TPNLoomitWrapper tpnLoomitWrapper;
    private String screen;

    public RevenueListener(TPNLoomitWrapper tpnLoomitWrapper) {
        this.tpnLoomitWrapper = tpnLoomitWrapper;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void onAdRevenue(ImpressionData impressionData, String adFormat) {
        Log.d(TAG, "onAdRevenuePaid with adUnitId: " + impressionData.getPlacementId());

        // Only impressions with positive revenue are reported
        if (impressionData.getRevenue() > 0) {
            // The order is fixed because notifyRevenueReport reads indexes 1 to 8 by position. For
            // example, revenue 0.0012 travels as the string "0.0012" at index 5 and is parsed back
            // to a double there; index 0 reaches only the Lua callback.
            ArrayList<String> revenueDetails = new ArrayList<>();

            revenueDetails.add("ad_impression");
            revenueDetails.add(adFormat);
            revenueDetails.add("Loomit - " + impressionData.getMediation());
            revenueDetails.add(impressionData.getAdNetwork());
            revenueDetails.add(impressionData.getPlacementId());
            revenueDetails.add(String.valueOf(impressionData.getRevenue()));
            revenueDetails.add(screen);
            revenueDetails.add("USD");
            revenueDetails.add("Unsupported");

            // Pass directly to TPNLoomitWrapper.notifyRevenueReport()
            tpnLoomitWrapper.notifyRevenueReport(revenueDetails);
        }
    }
}
