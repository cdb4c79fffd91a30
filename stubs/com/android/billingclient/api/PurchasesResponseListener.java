// Stand-in for Google Play Billing's PurchasesResponseListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
