// Stand-in for the AppLovin MAX SDK's MaxAdView (an ad service's banner): a real view; a load fills it later on the main thread (an empty ad unit id gets no fill), and a new one fills every 30 s until auto-refresh stops.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxAdView extends RelativeLayout {
    private static final long AUTO_REFRESH_MILLIS = 30000;
    private final String adUnitId;
    private final TextView creative;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private boolean autoRefresh = true;
    private boolean destroyed;
    /** The ad on show. */
    private MaxAd ad;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        creative = new TextView(activity);
        creative.setTextColor(Color.WHITE);
        creative.setGravity(Gravity.CENTER);
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (ad != null) {
                listener.onAdClicked(ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * Parameters are only stored and nothing here reads them, while the SDK sends them with the ad
     * request.
     */
    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd() {
        FullscreenAd.post(() -> {
            if (destroyed) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(FullscreenAd.NO_FILL, "No Fill"));
                return;
            }
            ad = new MaxAd(adUnitId, MaxAdFormat.BANNER);
            creative.setText("Ad " + adUnitId);
            creative.setBackgroundColor(Color.rgb(0, 120, 200));
            listener.onAdLoaded(ad);
            if (autoRefresh) {
                // The refresh interval is fixed at 30 s here, while the SDK takes it from the ad
                // unit's settings.
                postDelayed(this::loadAd, AUTO_REFRESH_MILLIS);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        creative.setText(null);
        creative.setBackgroundColor(Color.TRANSPARENT);
    }
}
