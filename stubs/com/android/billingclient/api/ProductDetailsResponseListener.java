// Stand-in for Google Play Billing's ProductDetailsResponseListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
