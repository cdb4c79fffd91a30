// Stand-in for the AppLovin MAX SDK's ad formats (an ad service): each with the price that the stand-in's fill pays per impression (USD).
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 0.0004);
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", 0.008);
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", 0.015);
    public static final MaxAdFormat APP_OPEN = new MaxAdFormat("APPOPEN", 0.005);

    private final String label;
    final double price;

    private MaxAdFormat(String label, double price) {
        this.label = label;
        this.price = price;
    }

    public String getLabel() {
        return label;
    }

    /**
     * An anchored adaptive banner across the screen's width: 50 dp high per 320 dp of width,
     * from 50 to 90 dp.
     */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(width, Math.max(50, Math.min(90, width * 50 / 320)));
    }
}
