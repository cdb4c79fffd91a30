// Stand-in for Google Play Billing's PurchaseHistoryRecord (a billing service): a past purchase read from its JSON, as a restore reports it.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final Purchase purchase;

    public PurchaseHistoryRecord(String originalJson, String signature) {
        this.purchase = new Purchase(originalJson, signature);
    }

    public List<String> getProducts() { return purchase.getProducts(); }

    public int getQuantity() { return purchase.getQuantity(); }

    public long getPurchaseTime() { return purchase.getPurchaseTime(); }

    public String getPurchaseToken() { return purchase.getPurchaseToken(); }

    public String getOriginalJson() { return purchase.getOriginalJson(); }

    public String getSignature() { return purchase.getSignature(); }
}
