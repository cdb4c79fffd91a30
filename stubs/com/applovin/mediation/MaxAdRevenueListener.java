// Stand-in for the AppLovin MAX SDK's MaxAdRevenueListener (an ad service's impression revenue).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
