// Part of the Facebook Audience Network stand-in (an ad service): what its full-screen ads share. A load fills; a show of the loaded ad is displayed once, then closed; AdNetwork.tapShowingAd() is the user's tap while it shows.
package com.facebook.ads;

abstract class FullscreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    FullscreenAd(String placementId) {
        this.placementId = placementId;
    }

    void load(LoadConfig<L> config) {
        listener = config.listener;
        AdNetwork.load(placementId, () -> {
            if (destroyed) return;
            loaded = true;
            if (listener != null) listener.onAdLoaded(this);
        }, error -> {
            if (!destroyed && listener != null) listener.onError(this, error);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** False when there is no loaded ad to show; an ad shows once. The user closes it at once. */
    public boolean show() {
        if (!loaded || destroyed || listener == null) return false;
        loaded = false;
        showing = true;
        AdNetwork.setShowingAdClick(() -> listener.onAdClicked(this));
        displayed();
        AdNetwork.post(() -> {
            if (!showing) return;
            showing = false;
            AdNetwork.setShowingAdClick(null);
            closed();
        });
        return true;
    }

    /** What the kind's listener hears as the ad comes on screen. */
    abstract void displayed();

    /** What the kind's listener hears as the user closes the ad. */
    abstract void closed();

    public void destroy() {
        destroyed = true;
        loaded = false;
        if (showing) AdNetwork.setShowingAdClick(null);
        showing = false;
    }

    abstract static class LoadConfigBuilder<L extends AdListener, B extends LoadConfigBuilder<L, B, C>, C> {
        L listener;
        String bid;

        @SuppressWarnings("unchecked")
        public B withAdListener(L listener) {
            this.listener = listener;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withBid(String bid) {
            this.bid = bid;
            return (B) this;
        }

        public abstract C build();
    }

    static class LoadConfig<L extends AdListener> {
        final L listener;
        final String bid;

        LoadConfig(L listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
