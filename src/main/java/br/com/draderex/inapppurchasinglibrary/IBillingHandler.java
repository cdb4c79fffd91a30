/*
 * Callbacks through which billing results reach the caller: one for each bought product, filled
 * lists for product details, SKU details, pending purchases and purchase history, and a single
 * error callback for every request.
 */
package br.com.draderex.inapppurchasinglibrary;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Receives BillingProcessor's results. origin in onBillingError is the caller's callback type:
 * 1 purchase, 2 restore, 3 pending in-app, 4 pending subscription, 5 loading products.
 */
public interface IBillingHandler {
    void onProductPurchased(String productId, Purchase purchase);

    void onProductDetailsFilled(ArrayList<ProductDetails> productDetailsList);

    void onSKUDetailsFilled(ArrayList<SkuDetails> skuDetailsList);

    void onPendingInAppPurchaseFilled(ArrayList<Purchase> purchases);

    void onPendingSubscriptionPurchaseFilled(ArrayList<Purchase> purchases);

    void onInAppPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> purchaseHistory);

    void onSubscriptionPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> purchaseHistory);

    /**
     * subResponseCode and errorMsg add detail to responseCode, and origin names the failed
     * request, so one handler can tell all failures apart.
     */
    void onBillingError(int responseCode, int subResponseCode, String errorMsg, int origin);
}
