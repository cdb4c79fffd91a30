// Stand-in for Google Play Billing's BillingClientStateListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
