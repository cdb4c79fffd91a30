// Stand-in for Google Play Billing's PurchasesUpdatedListener (a billing service): the callback that BillingClient answers on, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
