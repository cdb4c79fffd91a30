// Stand-in for IronSource's SDK entry point (an ad service), its demand-only banner calls: no network used.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static final Map<String, ISDemandOnlyBannerLayout> banners = new HashMap<>();

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    /**
     * This stub loads without any initialization, unlike IronSource, whose demand-only banners
     * load only after IronSource.initISDemandOnly.
     */
    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout banner, String instanceId) {
        banners.put(instanceId, banner);
        banner.loadAd(instanceId);
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout banner = banners.remove(instanceId);
        if (banner != null) banner.destroy();
    }
}
