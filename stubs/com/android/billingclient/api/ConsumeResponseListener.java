// Stand-in for Google Play Billing's ConsumeResponseListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
