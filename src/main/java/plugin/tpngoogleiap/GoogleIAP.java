/*
 * Connects a Lua-facing in-app purchase interface to a billing processor: each request runs on an
 * AsyncTask background thread, and results return through the IBillingHandler methods, which turn
 * billing objects into maps and pass them to Lua callbacks. init must run first, since it builds
 * the CallbackRegister and BillingProcessor that the other methods use. A request unlocks its
 * callback type just before calling the processor, and its handler delivers only while that type
 * is unlocked, locking it first, so one result goes out per request. Restore results skip this
 * gate and are sent one record at a time.
 */
package plugin.tpngoogleiap;

import android.os.AsyncTask;
import android.util.Log;

import br.com.draderex.inapppurchasinglibrary.BillingProcessor;
import br.com.draderex.inapppurchasinglibrary.IBillingHandler;
import br.com.draderex.tpnlibrary.TPNEnvironment;
import br.com.draderex.tpnlibrary.DraderexIAP;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;
import plugin.tpnlibrarybase.LuaCallback;

public class GoogleIAP implements IBillingHandler, DraderexIAP {
	private static final String TAG = "GoogleIAP";

	/**
	 * Both fields are assigned only in init and are dereferenced by every request and handler
	 * method.
	 */
	private CallbackRegister callbackRegister;
	private BillingProcessor billingProcessor;

	public GoogleIAP() {
	}

	/**
	 * The four callbacks arrive in the order LuaLoader reads them from Lua argument positions 1 to
	 * 4; the products-loading callback is set later, per load call.
	 */
	public void init(
	        LuaCallback purchaseCallback,
            LuaCallback restoreCallback,
            LuaCallback pendingTransactionCallback,
            LuaCallback pendingSubscriptionCallback) {
        this.callbackRegister = new CallbackRegister(
                purchaseCallback,
                restoreCallback,
                pendingTransactionCallback,
                pendingSubscriptionCallback);
        this.billingProcessor = new BillingProcessor(TPNEnvironment.getActivity(), this);
        // The connection is opened at init time, before any request method can run.
        this.billingProcessor.connect();
    }

    @Override
    public void acknowledgeConsume(String productIdentifier) {
        // Runs off the calling thread; the anonymous Runnable captures productIdentifier, which
        // must therefore stay effectively final.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.acknowledgeConsume(productIdentifier);
    }});
    }

    @Override
    public void purchase(String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Unlocking inside the task, right before the purchase starts, arms
                // onProductPurchased to deliver one result for this request.
                callbackRegister.unlockCallback(CallbackRegister.PURCHASE_CALLBACK);
                billingProcessor.purchaseIAP(TPNEnvironment.getActivity(), productIdentifier);
    }});
    }

    @Override
    public void purchaseSubscription(String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Subscriptions share the PURCHASE_CALLBACK type and its Lua callback with
                // one-time purchases.
                callbackRegister.unlockCallback(CallbackRegister.PURCHASE_CALLBACK);
                billingProcessor.purchaseSubscription(TPNEnvironment.getActivity(), productIdentifier);
            }
        });
    }

    @Override
    public void restore() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing is unlocked here, because onRestore sends history records without
                // consulting the register.
                billingProcessor.restore();
            }});
    }

    @Override
    public void consumePurchase(String productIdentifier) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                billingProcessor.consumePurchase(productIdentifier);
            }});
    }

    @Override
    public void finishTransaction(Map transaction) {
        // Does nothing and returns at once; the transaction map is ignored.
        return;
    }

    @Override
    public void checkPendingTransactions() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Both pending checks call the same loadAllPendingPurchasesFromStore; whichever
                // type is unlocked decides whether the in-app or the subscription handler passes
                // its result to Lua, and the other handler drops its list.
                callbackRegister.unlockCallback(CallbackRegister.PENDING_TRANSACTION_CALLBACK);
                billingProcessor.loadAllPendingPurchasesFromStore();
            }});
    }

    @Override
    public void checkPendingSubscriptions() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                callbackRegister.unlockCallback(CallbackRegister.PENDING_SUBSCRIPTION_CALLBACK);
                billingProcessor.loadAllPendingPurchasesFromStore();
            }});
    }

    @Override
    public void onPendingInAppPurchaseFilled(ArrayList<Purchase> purchases) {
		// The Lua payload, shaped as transactions = list of purchase maps, is built before the
		// gate is checked, so conversion runs even when the result is then dropped.
		Log.d(TAG, String.format("onPendingInAppPurchaseFilled called with %d purchases", purchases.size()));

		ArrayList<Map<String, Object>> luaPurchases = new ArrayList<Map<String, Object>>();
		for (Purchase purchase : purchases) {
			luaPurchases.add(purchaseToMap(purchase));
		}

        Map map = new HashMap<String, Object>();
	    map.put("transactions", luaPurchases);

        // Deliver only while the callback is unlocked, then lock it again
        if (callbackRegister.isCallbackUnlocked(CallbackRegister.PENDING_TRANSACTION_CALLBACK)) {
            // Locking before invoking means a second result for the same request finds the type
            // locked and is dropped.
            callbackRegister.lockCallback(CallbackRegister.PENDING_TRANSACTION_CALLBACK);
            callbackRegister.getCallback(CallbackRegister.PENDING_TRANSACTION_CALLBACK).invokeWithDirectly(map);
        }
    }

    @Override
    public void onPendingSubscriptionPurchaseFilled(ArrayList<Purchase> purchases) {
        // Same flow as onPendingInAppPurchaseFilled, gated by PENDING_SUBSCRIPTION_CALLBACK
        // instead.
        Log.d(TAG, String.format("onPendingSubscriptionPurchaseFilled called with %d purchases",
                purchases.size()));

        ArrayList<Map<String, Object>> luaPurchases = new ArrayList<Map<String, Object>>();
        for (Purchase purchase : purchases) {
            luaPurchases.add(purchaseToMap(purchase));
        }

        Map map = new HashMap<String, Object>();
        map.put("transactions", luaPurchases);

        // Deliver only while the callback is unlocked, then lock it again
        if (callbackRegister.isCallbackUnlocked(CallbackRegister.PENDING_SUBSCRIPTION_CALLBACK)) {
            callbackRegister.lockCallback(CallbackRegister.PENDING_SUBSCRIPTION_CALLBACK);
            callbackRegister.getCallback(CallbackRegister.PENDING_SUBSCRIPTION_CALLBACK).invokeWithDirectly(map);
        }
    }

    @Override
	public void onBillingError(int errorCode, int subResponseCode, String message, int transactionType) {
		// transactionType is logged as callbackCode because it is used below as a CallbackRegister
		// type code; subResponseCode is neither logged nor sent to Lua.
		Log.d(TAG, String.format("onBillingError called with errorCode: %d, callbackCode: %d and message %s", errorCode,
				transactionType, message));

        Map map = new HashMap<String, Object>();
		map.put("state", "failed");
		map.put("errorType", errorCode);
		// For errorCode 7 and message "x" this yields "An error has occurred during your purchase.
		// Code: 7" followed by a newline and "x".
		map.put("errorString", "An error has occurred during your purchase. Code: " + errorCode + "\n" + message);

		// The wrapper has the same name and transaction keys that onProductPurchased sends, with
		// the state set to "failed".
		Map storeTransaction = new HashMap<String, Object>();
		storeTransaction.put("name", "storeTransaction");
		storeTransaction.put("transaction", map);

		// Deliver only while the callback is unlocked, then lock it again
		if (callbackRegister.isCallbackUnlocked(transactionType)) {
			callbackRegister.lockCallback(transactionType);
			callbackRegister.getCallback(transactionType).invokeWithDirectly(storeTransaction);
		}
	}

    @Override
    public void onProductPurchased(String productIdentifier, Purchase purchase) {
		Log.d(TAG, "onProductPurchased called for productId: " + productIdentifier);

		Map map = new HashMap<String, Object>();
		// A purchase result goes out as name = "storeTransaction" plus the converted purchase
		// under transaction.
		map.put("name", "storeTransaction");
		map.put("transaction", purchaseToMap(purchase));

		// Deliver only while the callback is unlocked, then lock it again
		if (callbackRegister.isCallbackUnlocked(CallbackRegister.PURCHASE_CALLBACK)) {
			callbackRegister.lockCallback(CallbackRegister.PURCHASE_CALLBACK);
			callbackRegister.getCallback(CallbackRegister.PURCHASE_CALLBACK).invokeWithDirectly(map);
		}
	}

    @Override
	public void onInAppPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> purchaseHistory) {
		// One-time and subscription history both feed the single restore path.
		onRestore(purchaseHistory);
	}
    @Override
	public void onSubscriptionPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> purchaseHistory) {
		onRestore(purchaseHistory);
	}

    @Override
    public void onSKUDetailsFilled(ArrayList<SkuDetails> skuDetailsList) {
        // An empty list returns before the gate, so the loading unlock stays in place for a later
        // non-empty result.
        if (skuDetailsList.size() == 0) return;
        Log.d(TAG, String.format("onSKUDetailsFilled called with %d skuDetails", skuDetailsList.size()));

        ArrayList<Map<String, Object>> luaSkus = new ArrayList<Map<String, Object>>();
        for (SkuDetails skuDetails : skuDetailsList) {
            luaSkus.add(skuDetailsToMap(skuDetails));
        }

        if (callbackRegister.isCallbackUnlocked(CallbackRegister.LOADING_PRODUCTS_CALLBACK)) {
            callbackRegister.lockCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK);

            Map map = new HashMap<String, Object>();
            map.put("products", luaSkus);
            // The type is already locked at this point, so with no callback set, the request is
            // used up without any call into Lua.
            if (callbackRegister.getCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK) == null) return;

            Log.d(TAG, String.format("LOADING_PRODUCTS_CALLBACK called with %d skuDetails", luaSkus.size()));
            callbackRegister.getCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK).invokeWithDirectly(map);
        }
    }

    @Override
    public void onProductDetailsFilled(ArrayList<ProductDetails> productDetailsList) {
        // As with SkuDetails, an empty list leaves LOADING_PRODUCTS_CALLBACK unlocked and sends
        // nothing.
        if (productDetailsList.size() == 0) return;
        Log.d(TAG, String.format("onProductDetailsFilled called with %d productDetails", productDetailsList.size()));

        ArrayList<Map<String, Object>> luaProductDetails = new ArrayList<Map<String, Object>>();
        for (ProductDetails productDetails : productDetailsList) {
            luaProductDetails.add(productDetailsToMap(productDetails));

        }

        if (callbackRegister.isCallbackUnlocked(CallbackRegister.LOADING_PRODUCTS_CALLBACK)) {
            callbackRegister.lockCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK);

            Map map = new HashMap<String, Object>();
            map.put("products", luaProductDetails);
            if (callbackRegister.getCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK) == null) return;
            Log.d(TAG, String.format("LOADING_PRODUCTS_CALLBACK called with %d productDetails", luaProductDetails.size()));
            callbackRegister.getCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK).invokeWithDirectly(map);
        }
    }


    @Override
    public void loadIAPProducts(ArrayList<String> productList, Callback loadProductsCallback) {
		// The callback is stored on the calling thread before the task starts and replaces any
		// earlier one; IAP and subscription loads share this one slot and type. The Callback
		// passed in must be a LuaCallback, or the cast throws.
		callbackRegister.setLoadingProductsCallback((LuaCallback) loadProductsCallback);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                callbackRegister.unlockCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK);
                billingProcessor.getIAPProductsDetailsFromStore(productList);
            }});
	}

    @Override
	public void loadSubscriptionProducts(ArrayList<String> subscriptionList, Callback loadProductsCallback) {
		callbackRegister.setLoadingProductsCallback((LuaCallback) loadProductsCallback);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                callbackRegister.unlockCallback(CallbackRegister.LOADING_PRODUCTS_CALLBACK);
                billingProcessor.getSubscriptionProductsDetailsFromStore(subscriptionList);
            }});
	}



	//Helpers

    private Map<String, Object> purchaseToMap(Purchase purchase) {
        // Only the first product id from getProducts() is reported; "originalJson" and "receipt"
        // carry the same JSON string, and "date" is the purchase time in milliseconds.
        Map map = new HashMap<String, Object>();
        map.put("identifier", purchase.getOrderId());
        map.put("packageName", purchase.getPackageName());
        map.put("productIdentifier", purchase.getProducts().get(0));
        map.put("quantity", purchase.getQuantity());
        map.put("date", purchase.getPurchaseTime());
        map.put("state", purchaseStateToString(purchase.getPurchaseState()));
        map.put("token", purchase.getPurchaseToken());
        map.put("originalJson", purchase.getOriginalJson());
        map.put("receipt", purchase.getOriginalJson());
        map.put("signature", purchase.getSignature());
        return map;
    }

    /**
     * Any state other than purchased or pending, such as unspecified, maps to "unknown".
     */
    private String purchaseStateToString(int purchaseState) {
        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                return "purchased";
            case Purchase.PurchaseState.PENDING:
                return "pending";
            default:
                return "unknown";
        }
    }

    /**
     * Fills the same keys as purchaseToMap so restored items match purchase maps; packageName
     * comes from the current activity and state is fixed to "restored".
     */
    private Map<String, Object> purchaseHistoryToMap(PurchaseHistoryRecord ph) {
        Map map = new HashMap<String,Object>();
        map.put("identifier", "unknown_because_is_restored"); //There's no identifier like that in the PurchaseHistoryRecord
        map.put("packageName", TPNEnvironment.getActivity().getPackageName());
        map.put("productIdentifier", ph.getProducts().get(0));
        map.put("quantity", ph.getQuantity());
        map.put("date", ph.getPurchaseTime());
        map.put("state", "restored");
        map.put("token", ph.getPurchaseToken());
        map.put("originalJson", ph.getOriginalJson());
        map.put("receipt", ph.getOriginalJson());
        map.put("signature", ph.getSignature());
        return map;
    }
    /**
     * Makes one Lua call per history record and none for an empty list, fetching the restore
     * callback directly, without isCallbackUnlocked or lockCallback.
     */
    private void onRestore(ArrayList<PurchaseHistoryRecord> purchaseHistory) {
        Log.d(TAG, String.format("onRestore called with %d purchases", purchaseHistory.size()));

        for (PurchaseHistoryRecord ph: purchaseHistory) {
            Map map = new HashMap<String, Object>();
            map.put("name","storeTransaction");
            map.put("transaction",purchaseHistoryToMap(ph));
            callbackRegister.getCallback(CallbackRegister.RESTORE_CALLBACK).invokeWithDirectly(map);
        }
    }

    private Map<String,Object> productDetailsToMap(ProductDetails pd) {
        Map map = new HashMap<String, Object>();
        map.put("title", pd.getTitle());
        map.put("description", pd.getDescription());
        // price is micros divided by 1,000,000, so 4990000 micros gives 4.99, while
        // priceAmountMicros keeps the raw long.
        map.put("price", getPriceAmountMicros(pd) / 1000000.0d);
        map.put("localizedPrice", getFormattedPrice(pd));
        map.put("productIdentifier", pd.getProductId());
        map.put("priceAmountMicros", getPriceAmountMicros(pd));
        map.put("priceCurrencyCode", getPriceCurrencyCode(pd));
        return map;
    }

    /**
     * A non-zero subscription price wins; only when every phase is zero or there are no
     * subscription offers is the one-time offer read.
     */
    private long getPriceAmountMicros(ProductDetails pd) {
        long fallback = getPriceAmountMicrosFromSubscription(pd);
        if (fallback != 0)
            return fallback;

        return pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
    }

    private long getPriceAmountMicrosFromSubscription(ProductDetails pd) {
        if (pd.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : pd.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                    // Returns the first non-zero phase across offers in list order, so a phase
                    // priced at 0 is skipped in favour of a later paid phase.
                    if (pricingPhase.getPriceAmountMicros() != 0) return pricingPhase.getPriceAmountMicros();
                }
            }
        }

        return 0;
    }

    private String getFormattedPrice(ProductDetails pd) {
        String fallback = getFormattedPriceFromSubscription(pd);
        // "0" is the value getFormattedPriceFromSubscription returns when no subscription phase
        // has a digit in its formatted price.
        if (!fallback.equals("0"))
            return fallback;

        return pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    private String getFormattedPriceFromSubscription(ProductDetails pd) {
        if (pd.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : pd.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                    // Phases whose formatted text contains no digit are skipped, matching the
                    // zero-skip rule used for micros.
                    if (containsNumber(pricingPhase.getFormattedPrice())) return pricingPhase.getFormattedPrice();
                }
            }
        }
        return "0";
    }

    private String getPriceCurrencyCode(ProductDetails pd) {
        String fallback = getPriceCurrencyCodeFromSubscription(pd);
        // An empty string means no subscription phase gave a currency code.
        if (!fallback.equals(""))
            return fallback;

        return pd.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
    }

    private String getPriceCurrencyCodeFromSubscription(ProductDetails pd) {
        if (pd.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails : pd.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase pricingPhase : subscriptionOfferDetails.getPricingPhases().getPricingPhaseList()) {
                    if (!pricingPhase.getPriceCurrencyCode().equals("")) return pricingPhase.getPriceCurrencyCode();
                }
            }
        }

        return "";
    }

    private boolean containsNumber(String input) {
        // matches must cover the whole string, hence .* on both sides: "$4.99" matches, "Free"
        // does not.
        return input.matches(".*\\d.*");
    }


    private Map<String,Object> skuDetailsToMap(SkuDetails sd) {
        Map map = new HashMap<String, Object>();
        map.put("title",sd.getTitle());
        map.put("description", sd.getDescription());
        // The same micros-to-units division as productDetailsToMap, read from the older SkuDetails
        // type, which needs no offer fallback.
        map.put("price",sd.getPriceAmountMicros() / 1000000.0d);
        map.put("localizedPrice", sd.getPrice());
        map.put("productIdentifier",sd.getSku());
        map.put("priceAmountMicros", sd.getPriceAmountMicros());
        map.put("priceCurrencyCode", sd.getPriceCurrencyCode());
        return map;
    }
}
