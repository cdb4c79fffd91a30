package br.com.draderex.inapppurchasinglibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the Play Billing client. Purchase updates arrive through this listener, and product
 * details must be fetched with a successful connection before any purchase can be launched.
 */
public class BillingProcessor implements PurchasesUpdatedListener{

    private final static String TAG = "IAPLib-BillingProcessor";

    private Context context;
    private BillingClient billingClient;
    private IBillingHandler eventHandler;

    private BillingUtil billingUtil;
    private PurchasesHistory purchasesHistory;
    private StoreItems storeItems;

    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15 * 60 * 1000L; // 15 minutes
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * Retry callbacks are posted to the main looper, so consume and acknowledge retries always run
     * on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public BillingProcessor(Context context, IBillingHandler eventHandler) {
        this.context = context;
        this.eventHandler = eventHandler;

        // Pending one-time purchases are enabled, so updates can carry purchases that are not yet
        // PURCHASED. Reconnection after a dropped service is left to the client, and connect()
        // does not retry.
        this.billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .build();

        this.billingUtil = new BillingUtil(this.eventHandler);
        this.purchasesHistory = new PurchasesHistory(billingClient, this.eventHandler, this.billingUtil);
        this.storeItems = new StoreItems(this.billingUtil);
    }

    /**
     * Only the first product id of each purchase is used. A multi-product purchase is reported and
     * looked up by that id alone.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                String productId = purchase.getProducts().get(0);

                // Every purchase is stored before its state is checked, so a pending purchase can
                // still be found later by consumePurchase or acknowledgeConsume.
                purchasesHistory.addPurchaseInPendingList(purchase);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    eventHandler.onProductPurchased(productId, purchase);
                } else {
                    Log.println(Log.DEBUG, TAG, String.format("%s Purchase of product %s is not completed yet (state: %d)",
                            "[onPurchasesUpdated]", productId, purchase.getPurchaseState()));
                }
            }
        } else {
            // Any non-OK code, or an OK result with a null list, lands here with origin 1. A user
            // cancel is therefore reported to the handler as an error too.
            String errorMsg = "[onPurchasesUpdated] The request purchase has failed. " + BillingUtil.describeResult(billingResult);
            billingUtil.reportBillingError(TAG, billingResult, errorMsg, 1, null);
        }
    }

    // region Billing service connection

    // Exponential backoff
    private void retryConsumePurchaseWithExponentialBackoff(final String productId) {
        Log.println(Log.DEBUG, TAG, "[retryConsumePurchaseWithExponentialBackoff] Retrying connect in " + reconnectMilliseconds);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { consumePurchase(productId); }
        }, reconnectMilliseconds);

        // The delay field is shared with the acknowledge retry, so failures in either path
        // lengthen the wait for both. A success in either path resets it.
        reconnectMilliseconds = Math.min(reconnectMilliseconds << 1, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    // Exponential backoff
    private void retryAcknowledgePurchaseWithExponentialBackoff(final String productId) {
        Log.println(Log.DEBUG, TAG, "[retryAcknowledgePurchaseWithExponentialBackoff] Retrying connect in " + reconnectMilliseconds);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() { acknowledgeConsume(productId); }
        }, reconnectMilliseconds);

        reconnectMilliseconds = Math.min(reconnectMilliseconds << 1, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    // endregion

    private static String unfetchedStatusName(int statusCode) {
        switch (statusCode) {
            case 0:
                return "UNKNOWN";
            case 2:
                return "INVALID_PRODUCT_ID_FORMAT";
            case 3:
                return "PRODUCT_NOT_FOUND";
            case 4:
                return "NO_ELIGIBLE_OFFER";
            default:
                return "UNRECOGNIZED";
        }
    }

    public boolean isConnected() {
        if (billingClient != null) {
            return billingClient.isReady();
        }
        return false;
    }

    /**
     * The setup result is only logged and never sent to the event handler, so callers must poll
     * isConnected() before fetching details or purchasing.
     */
    public void connect() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final String logLocation = "[connect]" + "[billingClient.startConnection]";
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.println(Log.DEBUG, TAG, logLocation + "[onBillingSetupFinished] IsConnected");
                } else {
                    Log.println(Log.DEBUG, TAG, logLocation + "[onBillingSetupFinished] fail to connect: " + BillingUtil.describeResult(billingResult));
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                final String logLocation = "[connect]" + "[billingClient.startConnection]";
                Log.println(Log.DEBUG, TAG, logLocation + "[onBillingServiceDisconnected] ServiceDisconnected");
            }
        });
    }

    // region Products

    private void getProductDetails(ArrayList<String> productIdList, final String productType) {
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < productIdList.size(); i++){
            products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productIdList.get(i))
                            .setProductType(productType)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
            new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.println(Log.DEBUG, TAG, "[getProductDetails][onProductDetailsResponse] Response = OK");

                        // Ids the store could not return are only logged. An OK response still
                        // proceeds with whatever details came back, which may be none.
                        for (UnfetchedProduct unfetchedProduct : queryProductDetailsResult.getUnfetchedProductList()) {
                            Log.println(Log.WARN, TAG, String.format(
                                "%s Product [%s] (%s) was not fetched. Status code: %d (%s)",
                                "[getProductDetails][onProductDetailsResponse]",
                                unfetchedProduct.getProductId(),
                                unfetchedProduct.getProductType(),
                                unfetchedProduct.getStatusCode(),
                                unfetchedStatusName(unfetchedProduct.getStatusCode())
                            ));
                        }

                        // Details are cached before the handler is told, so a purchase started
                        // from onProductDetailsFilled finds its product. The handler gets its own
                        // copy of the list.
                        storeItems.addToProductDetails(queryProductDetailsResult.getProductDetailsList());
                        eventHandler.onProductDetailsFilled(new ArrayList<>(queryProductDetailsResult.getProductDetailsList()));
                    } else {
                        String errorMsg = String.format(
                            "%s Failed to retrieve details for %d products. %s",
                            "[getProductDetails][onProductDetailsResponse]",
                            queryProductDetailsResult.getUnfetchedProductList().size(),
                            BillingUtil.describeResult(billingResult)
                        );

                        // On failure the unfetched count in the message comes from the same result
                        // object and may be zero. The origin passed is DEVELOPER_ERROR.
                        billingUtil.reportBillingError(TAG, billingResult, errorMsg, BillingClient.BillingResponseCode.DEVELOPER_ERROR, null);
                    }
                }
            });
    }

    // region -- get details from store --

    private void getProductsDetailsFromStore(ArrayList<String> productIdList, String productType) {
        // Checks run in this order: connection first, then null list, then empty list. Only the
        // first failing check is reported, and the query is never sent.
        if (isConnected() == false) {
            String errorMsg = String.format("WARNING: %s The store was not connect" +
                    "You should call this function after call BillingProcessor.connect()",
                    "[getProductsDetailsFromStore]");
            this.billingUtil.reportBillingError(TAG, 101, errorMsg, BillingClient.BillingResponseCode.DEVELOPER_ERROR, null);
            return;
        }

        //check productIdList
        if (productIdList == null) {
            String errorMsg = String.format("WARNING: %s The productIdList is null" +
                    ". You should call this function passing a valid productIdList",
                    "[getProductsDetailsFromStore]");
            this.billingUtil.reportBillingError(TAG, 102, errorMsg, BillingClient.BillingResponseCode.DEVELOPER_ERROR, null);
            return;
        } else if (productIdList.size() == 0) {
            String errorMsg = String.format("WARNING: %s The productIdList has size 0" +
                    ". You should call this function passing a valid productIdList",
                    "[getProductsDetailsFromStore]");
            this.billingUtil.reportBillingError(TAG, 102, errorMsg, BillingClient.BillingResponseCode.DEVELOPER_ERROR, null);
            return;
        }

        this.getProductDetails(productIdList, productType);
    }

    public void getIAPProductsDetailsFromStore(ArrayList<String> productIdList) {
        this.getProductsDetailsFromStore(productIdList, BillingClient.ProductType.INAPP);
    }

    public void getSubscriptionProductsDetailsFromStore(ArrayList<String> productIdList) {
        this.getProductsDetailsFromStore(productIdList, BillingClient.ProductType.SUBS);
    }
    // endregion

    // region -- get OLD PURCHASES --

    public void loadAllPendingPurchasesFromStore() {
        this.purchasesHistory.loadAllPendingPurchasesFromStore();
    }

    /**
     * Both queries are sent at once and answer on their own: each success reports the owned
     * PURCHASED purchases of its type through its history callback (a pending one is not restored),
     * each failure with origin 2 (restore).
     */
    public void restore() {
        restore(BillingClient.ProductType.INAPP);
        restore(BillingClient.ProductType.SUBS);
    }

    private void restore(final String productType) {
        QueryPurchasesParams purchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();

        billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    ArrayList<PurchaseHistoryRecord> records = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            records.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                        }
                    }

                    if (BillingClient.ProductType.INAPP.equals(productType)) {
                        eventHandler.onInAppPurchaseHistoryFilled(records);
                    } else {
                        eventHandler.onSubscriptionPurchaseHistoryFilled(records);
                    }
                } else {
                    String errorMsg = String.format("%s Fail to restore %s purchases. %s",
                            "[restore][onQueryPurchasesResponse]", productType, BillingUtil.describeResult(billingResult));
                    billingUtil.reportBillingError(TAG, billingResult, errorMsg, 2, null);
                }
            }
        });
    }

    // endregion

    // endregion

    // region Purchases

    private void purchaseWithProductDetails(Activity activity, String productId, boolean isSubscription) {
        // On a miss the lookup reports the error itself with origin 1, so this method simply does
        // nothing when details are null.
        ProductDetails productDetails = storeItems.getProductDetails(productId, 1);
        if (productDetails != null) {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            // A subscription needs an offer token, so its purchase fails here if the details carry
            // no offers.
            if (isSubscription) {
                List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                if (offers == null || offers.isEmpty()) {
                    billingUtil.reportBillingError(TAG, BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                            "[purchase] Subscription missing offer details",
                            1, null);
                    return;
                }
                // The first offer is always chosen. Any other base plan or offer for the product
                // cannot be bought through this path.
                ProductDetails.SubscriptionOfferDetails selectedOffer = offers.get(0);
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(selectedOffer.getOfferToken())
                                .build()
                );
            } else {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setIsOfferPersonalized(true)
                    .build();

            // Launch the billing flow
            BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
            // Handle billingResult
            if (billingResult.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
                String errorMsg = "[purchase] Fail to launch the purchase flow. " + BillingUtil.describeResult(billingResult);
                billingUtil.reportBillingError(TAG, billingResult, errorMsg, 1, null);
            }
        }
    }

    /**
     * Errors here use origin 1, unlike the details path, which uses DEVELOPER_ERROR.
     */
    private void purchase(Activity activity, String productId, boolean isSubscription) {
        if (isConnected() == false) {
            String errorMsg = String.format("WARNING: %s The store was not connect" +
                    "You should call this function after call BillingProcessor.connect()",
                    "[getProductsDetailsFromStore]");
            this.billingUtil.reportBillingError(TAG, 101, errorMsg, 1, null);
            return;
        }

        //check productId
        if (productId == null || productId.isEmpty()) {
            String errorMsg = String.format("WARNING: %s The productId is null or empty" +
                    ". You should call this function passing a valid productId",
                    "[getProductsDetailsFromStore]");
            this.billingUtil.reportBillingError(TAG, 102, errorMsg, 1, null);
            return;
        }

        this.purchaseWithProductDetails(activity, productId, isSubscription);
    }

    public void purchaseIAP(Activity activity, String productId) {
        this.purchase(activity, productId, false);
    }

    public void purchaseSubscription(Activity activity, String productId) {
        this.purchase(activity, productId, true);
    }

    // endregion

    public void consumePurchase(final String productId) {
        // Matches on product id, not purchase token. If several stored purchases share the id, the
        // first one found is used.
        Purchase purchase = purchasesHistory.getPurchaseInPendingList(productId);
        if (purchase != null) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    String logLocation = "[consumePurchase]";
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        Log.println(Log.DEBUG, TAG, String.format("%s [onConsumeResponse] %s purchase consumed with success", logLocation, productId));
                        reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                    } else {
                        Log.println(Log.DEBUG, TAG, String.format("%s [onConsumeResponse] FAIL to consume purchase of product: %s. %s",
                            logLocation,
                            productId,
                            BillingUtil.describeResult(billingResult)
                        ));

                        // Any failure code is retried, with no limit on the number of attempts.
                        // Only the wait is capped.
                        retryConsumePurchaseWithExponentialBackoff(productId);
                    };
                }
            };
            billingClient.consumeAsync(consumeParams, listener);

        } else {
            Log.println(Log.DEBUG, TAG, String.format("%s Couldn't find a pending purchase with productId: %s", "[consumePurchase]", productId));
        }
    }

    public void acknowledgeConsume(final String productId) {
        Purchase purchase = purchasesHistory.getPurchaseInPendingList(productId);
        // Only PURCHASED purchases can be acknowledged. A stored purchase in another state takes
        // the not-found log branch below.
        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An already acknowledged purchase is skipped silently, with no callback and no log,
            // and the delay is not reset.
            if (purchase.isAcknowledged() == false) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        String logLocation = "[acknowledgeConsume]";
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            Log.println(Log.DEBUG, TAG, String.format("%s [onAcknowledgePurchaseResponse] %s purchase acknowledged with success", logLocation, productId));
                            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
                        } else {
                            Log.println(Log.DEBUG, TAG, String.format("%s [onAcknowledgePurchaseResponse] FAIL to acknowledge purchase of product: %s. %s",
                                    logLocation,
                                    productId,
                                    BillingUtil.describeResult(billingResult)
                            ));

                            retryAcknowledgePurchaseWithExponentialBackoff(productId);
                        };
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        } else {
            Log.println(Log.DEBUG, TAG, String.format("%s Couldn't find a pending purchase with productId: %s", "[acknowledgeConsume]", productId));
        }
    }
}
