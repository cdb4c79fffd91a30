// Stand-in for Google Play Billing's ProductDetails (a billing service): a product of the stand-in's product list, priced in USD.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ProductDetails {
    private final JSONObject json;
    private final double price;

    ProductDetails(JSONObject json) {
        this.json = json;
        this.price = json.optDouble("price", 0);
    }

    public String getProductId() { return json.optString("id"); }

    public String getProductType() { return json.optString("type"); }

    public String getTitle() { return json.optString("title"); }

    public String getDescription() { return json.optString("description"); }

    /** A subscription has one offer of one phase at its price; a one-time product has none. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(getProductType())) {
            return null;
        }
        // The offer token is made from the product id in this stub, while the library gives an
        // opaque token from Google Play.
        return Collections.singletonList(new SubscriptionOfferDetails(getProductId() + "-offer", new PricingPhase(price)));
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(getProductType()) ? new OneTimePurchaseOfferDetails(price) : null;
    }

    static class Price {
        private final double amount;

        Price(double amount) { this.amount = amount; }

        public long getPriceAmountMicros() { return Math.round(amount * 1000000); }

        public String getFormattedPrice() { return NumberFormat.getCurrencyInstance(Locale.US).format(amount); }

        /**
         * Always USD and formatted for the US locale here, whereas the library reports the
         * currency and formatted price of the user's Play country.
         */
        public String getPriceCurrencyCode() { return "USD"; }
    }

    public static final class OneTimePurchaseOfferDetails extends Price {
        OneTimePurchaseOfferDetails(double amount) { super(amount); }
    }

    public static final class PricingPhase extends Price {
        PricingPhase(double amount) { super(amount); }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) { this.phases = phases; }

        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhase phase;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.phase = phase;
        }

        public String getOfferToken() { return offerToken; }

        public PricingPhases getPricingPhases() { return new PricingPhases(Collections.singletonList(phase)); }
    }
}
