// Stand-in for the AppLovin MAX SDK's MaxAd (an ad service's filled ad): the stand-in's own network fills it at its format's price.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** The impression's revenue in USD. */
    public double getRevenue() {
        return format.price;
    }
}
