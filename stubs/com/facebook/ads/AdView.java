// Stand-in for Facebook Audience Network's AdView (an ad service's banner): a load fills, showing it logs the impression, a tap clicks.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, String bidPayload) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        setOnClickListener(v -> {
            if (loaded && listener != null) listener.onAdClicked(this);
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.listener;
        AdNetwork.load(placementId, () -> {
            if (destroyed) return;
            loaded = true;
            setBackgroundColor(Color.rgb(66, 103, 178));
            if (listener != null) listener.onAdLoaded(this);
            if (isAttachedToWindow()) logImpression();
        }, error -> {
            if (!destroyed && listener != null) listener.onError(this, error);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) logImpression();
    }

    private void logImpression() {
        if (impressionLogged || listener == null) return;
        impressionLogged = true;
        listener.onLoggingImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;
        private String bid;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener, bid);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener listener;
        final String bid;

        AdViewLoadConfig(AdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
