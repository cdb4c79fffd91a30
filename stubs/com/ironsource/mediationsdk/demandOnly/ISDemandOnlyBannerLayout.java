// Stand-in for IronSource's ISDemandOnlyBannerLayout (an ad service's banner view): a load fills, it is shown once on screen, a tap clicks and leaves the app.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    /** The code of a load that finds no ad: an instance id that is null or empty has none. */
    static final int NO_FILL_ERROR_CODE = 606;

    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    private String loadedInstanceId;
    private boolean shown;
    private boolean destroyed;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
        setOnClickListener(v -> {
            if (loadedInstanceId != null && listener != null) {
                listener.onBannerAdClicked(loadedInstanceId);
                listener.onBannerAdLeftApplication(loadedInstanceId);
            }
        });
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    public void removeBannerListener() {
        listener = null;
    }

    /** IronSource.loadISDemandOnlyBanner's work: the network answers later on the main thread. */
    public void loadAd(String instanceId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (instanceId == null || instanceId.isEmpty()) {
                listener.onBannerAdLoadFailed(instanceId, new IronSourceError(NO_FILL_ERROR_CODE, "No ads to show"));
                return;
            }
            loadedInstanceId = instanceId;
            setBackgroundColor(Color.rgb(230, 81, 0));
            listener.onBannerAdLoaded(instanceId);
            if (isAttachedToWindow()) showOnce();
        });
    }

    /** IronSource.destroyISDemandOnlyBanner's work. */
    public void destroy() {
        destroyed = true;
        loadedInstanceId = null;
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedInstanceId != null) showOnce();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.getWidth() * density), widthMeasureSpec),
                resolveSize((int) (size.getHeight() * density), heightMeasureSpec));
    }

    private void showOnce() {
        if (shown || listener == null) return;
        shown = true;
        listener.onBannerAdShown(loadedInstanceId);
    }
}
