package br.com.draderex.inapppurchasinglibrary;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of product details from successful store queries, keyed by product id.
 */
public class StoreItems {

    private final static String TAG = "IAPLib-StoreItems";

    private BillingUtil billingUtil;

    private Map<String, ProductDetails> productDetailsMap;

    public StoreItems(BillingUtil billingUtil) {
        this.billingUtil = billingUtil;
    }

    /**
     * The map is created on the first call, even for an empty list. Until then every lookup
     * reports an error.
     */
    public void addToProductDetails(List<ProductDetails> list) {
        if (productDetailsMap == null) {
            productDetailsMap = Collections.synchronizedMap(new HashMap<String, ProductDetails>());
        }

        for (ProductDetails productDetails : list) {
            productDetailsMap.put(productDetails.getProductId(), productDetails);
        }
    }

    /**
     * Reports error code 113 both when no details were ever cached and when the id is unknown.
     * billingError is forwarded as the origin, and null is returned in both cases.
     */
    public ProductDetails getProductDetails(String productId, int billingError) {
        if (productDetailsMap == null) {
            billingUtil.reportBillingError(TAG,
                    113,
                    "productDetailsMap is null",
                    billingError,
                    null);
            return null;
        }

        ProductDetails productDetails = productDetailsMap.get(productId);

        if (productDetails == null) {
            String errorMsg = String.format("Couldn't find any product with id [%s] in the store.", productId);
            billingUtil.reportBillingError(TAG, 113, errorMsg, billingError, null);
        }

        return productDetails;
    }

    public ArrayList<ProductDetails> getProductDetailsList() {
        return new ArrayList<>(productDetailsMap.values());
    }

}
