// Stand-in for Google Play Billing's BillingClient (a billing service): a local store that knows the products a setting names and answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The products come from the JSON file that the system property {@value #PRODUCTS_PROPERTY} names,
 * else from the asset {@value #PRODUCTS_ASSET}: an array of {id, type ("inapp"/"subs"), title,
 * description, price (in USD)}. With neither, the store knows no products. A billing flow ends
 * with USER_CANCELED and nothing is owned, unless test code has set {@link #paid}.
 */
public class BillingClient {
    public static final String PRODUCTS_PROPERTY = "billing.products";
    public static final String PRODUCTS_ASSET = "billing_products.json";

    /** Set only by test code: billing flows then end PURCHASED. */
    static volatile boolean paid;

    private static int orders;

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Owned purchases by token: their JSON and product type. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) { this.context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        /**
         * The params are ignored here and no purchase ever pends, unlike the real Builder, which
         * uses them to enable pending purchases.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public Builder enableAutoServiceReconnection() { return this; }

        public BillingClient build() { return new BillingClient(context, listener); }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once with no Play Store service and always reports OK. The real client binds to
     * the Google Play service and can report setup failures and disconnects.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            try {
                JSONArray products = readProducts();
                for (QueryProductDetailsParams.Product wanted : params.products) {
                    JSONObject match = null;
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        if (wanted.productId.equals(product.getString("id")) && wanted.productType.equals(product.getString("type"))) {
                            match = product;
                        }
                    }
                    if (match != null) {
                        found.add(new ProductDetails(match));
                    } else {
                        unfetched.add(new UnfetchedProduct(wanted.productId, wanted.productType, 3)); // PRODUCT_NOT_FOUND
                    }
                }
            } catch (Exception e) {
                found.clear();
                result = new BillingResult(BillingResponseCode.ERROR, "Can't read the products: " + e);
            }
        }
        final BillingResult answer = result;
        main.post(() -> responseListener.onProductDetailsResponse(answer, new QueryProductDetailsResult(found, unfetched)));
    }

    /**
     * No purchase screen is shown here. The real call opens Google Play's purchase UI over the
     * activity, and its result comes after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return result;
        }
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was canceled"), null));
            return result;
        }
        try {
            ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
            JSONObject json = new JSONObject()
                    .put("orderId", String.format("GPA.%04d", ++orders))
                    .put("packageName", context.getPackageName())
                    .put("productIds", new JSONArray().put(product.getProductId()))
                    .put("type", product.getProductType())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            synchronized (owned) {
                owned.put(json.getString("purchaseToken"), json);
            }
            List<Purchase> purchases = new ArrayList<>();
            // The signature is empty in this stub, unlike real purchases, which Google Play signs.
            purchases.add(new Purchase(json.toString(), ""));
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
            return result;
        } catch (JSONException e) {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult result = own(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (owned) {
                owned.remove(params.purchaseToken);
            }
        }
        main.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = own(params.purchaseToken);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (owned) {
                try {
                    owned.get(params.purchaseToken).put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        BillingResult result = check();
        List<Purchase> purchases = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (owned) {
                for (JSONObject json : owned.values()) {
                    if (params.productType.equals(json.optString("type"))) {
                        purchases.add(new Purchase(json.toString(), ""));
                    }
                }
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result, purchases));
    }

    private BillingResult check() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected");
    }

    private BillingResult own(String token) {
        BillingResult result = check();
        synchronized (owned) {
            if (result.getResponseCode() == BillingResponseCode.OK && !owned.containsKey(token)) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token");
            }
        }
        return result;
    }

    private JSONArray readProducts() throws Exception {
        String path = System.getProperty(PRODUCTS_PROPERTY);
        if (path != null) {
            return new JSONArray(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        }
        try (InputStream in = context.getAssets().open(PRODUCTS_ASSET)) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.FileNotFoundException e) {
            return new JSONArray();
        }
    }
}
