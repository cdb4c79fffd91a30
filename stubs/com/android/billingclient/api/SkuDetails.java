// Stand-in for Google Play Billing's SkuDetails (a billing service; the older product details): the store makes none, so its getters read an empty product.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json = new JSONObject();

    public String getTitle() { return json.optString("title"); }

    public String getDescription() { return json.optString("description"); }

    public long getPriceAmountMicros() { return json.optLong("price_amount_micros"); }

    public String getPrice() { return json.optString("price"); }

    public String getSku() { return json.optString("productId"); }

    public String getPriceCurrencyCode() { return json.optString("price_currency_code"); }
}
