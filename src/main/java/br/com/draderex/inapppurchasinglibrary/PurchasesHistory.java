package br.com.draderex.inapppurchasinglibrary;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds purchases seen from updates and store queries, keyed by order id. Entries are added or
 * replaced but never removed.
 */
public class PurchasesHistory {
    private final static String TAG = "IAPLib-PurchaseHistory";

    private BillingClient billingClient;
    private IBillingHandler eventHandler;
    private BillingUtil billingUtil;

    //Map to store pending inapp purchases
    private Map<String, Purchase> pendingInAppPurchases;
    //Map to store pending subscription purchases
    private Map<String, Purchase> pendingSubscriptionPurchases;

    public PurchasesHistory(BillingClient billingClient, IBillingHandler eventHandler, BillingUtil billingUtil) {
        this.billingClient = billingClient;
        this.eventHandler = eventHandler;
        this.billingUtil = billingUtil;

        this.pendingInAppPurchases = Collections.synchronizedMap(new HashMap<String, Purchase>());
        this.pendingSubscriptionPurchases = Collections.synchronizedMap(new HashMap<String, Purchase>());
    }

    /**
     * Every purchase from onPurchasesUpdated goes into the in-app map, whatever its type. A
     * purchase with an existing order id replaces the earlier entry.
     */
    public void addPurchaseInPendingList(Purchase purchase) {
        //add purchase to pendingPurchases
        pendingInAppPurchases.put(purchase.getOrderId(), purchase);
    }

    /**
     * Returns a snapshot copy, so later changes to the map do not show in the list.
     */
    public ArrayList<Purchase> getPendingInAppPurchases() {
        return new ArrayList<Purchase>(pendingInAppPurchases.values());
    }

    public ArrayList<Purchase> getPendingSubscriptionPurchases() {
        return new ArrayList<Purchase>(pendingSubscriptionPurchases.values());
    }

    /**
     * The in-app map is searched before the subscription map. Only each purchase's first product
     * id is compared, and null means no match in either map.
     */
    public Purchase getPurchaseInPendingList(String productId) {
        for (Purchase purchase : this.pendingInAppPurchases.values()) {
            if (purchase.getProducts().get(0).equals(productId)) {
                return purchase;
            }
        }

        for (Purchase purchase : this.pendingSubscriptionPurchases.values()) {
            if (purchase.getProducts().get(0).equals(productId)) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Both queries are sent at once and answer on their own. Each success fires its own handler
     * event, and they may arrive in either order.
     */
    public void loadAllPendingPurchasesFromStore() {
        QueryPurchasesParams inAppPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        QueryPurchasesParams subscriptionPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

        PurchasesResponseListener inAppResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Results are merged into the map without clearing it, so purchases from
                    // earlier loads and updates stay in the list passed to the handler.
                    for (Purchase purchase : purchases) {
                        pendingInAppPurchases.put(purchase.getOrderId(), purchase);
                    }

                    eventHandler.onPendingInAppPurchaseFilled(getPendingInAppPurchases());
                } else {
                    String errorMsg = String.format(
                        "%s Fail to get all pending inapp purchases from history. %s",
                        "[loadAllPendingPurchasesFromStore][inAppResponseListener][onQueryPurchasesResponse]",
                        BillingUtil.describeResult(billingResult)
                    );
                    billingUtil.reportBillingError(TAG, billingResult, errorMsg, 3, null);
                }
            }
        };

        PurchasesResponseListener subscriptionResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        pendingSubscriptionPurchases.put(purchase.getOrderId(), purchase);
                    }

                    eventHandler.onPendingSubscriptionPurchaseFilled(getPendingSubscriptionPurchases());
                } else {
                    String errorMsg = String.format(
                        "%s Fail to get all pending subscription purchases from history. %s",
                        "[loadAllPendingPurchasesFromStore][subscriptionResponseListener][onQueryPurchasesResponse]",
                        BillingUtil.describeResult(billingResult)
                    );
                    billingUtil.reportBillingError(TAG, billingResult, errorMsg, 4, null);
                }
            }
        };

        billingClient.queryPurchasesAsync(inAppPurchasesParams, inAppResponseListener);
        billingClient.queryPurchasesAsync(subscriptionPurchasesParams, subscriptionResponseListener);
    }

}
