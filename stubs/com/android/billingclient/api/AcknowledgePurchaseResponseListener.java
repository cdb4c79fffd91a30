// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
