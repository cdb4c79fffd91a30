/*
 * Store operations that the Lua wrapper calls: product and subscription loads report back through
 * a Callback, and the other calls take a product id, a transaction map or nothing.
 */
package br.com.draderex.tpnlibrary;

import java.util.ArrayList;
import java.util.Map;

import plugin.tpnlibrarybase.Callback;

/**
 * A store's in-app purchases as the game's Lua calls them through DraderexIAPLuaWrapper.
 */
public interface DraderexIAP {
    void loadIAPProducts(ArrayList<String> productList, Callback loadProductsCallback);

    void loadSubscriptionProducts(ArrayList<String> subscriptionList, Callback loadProductsCallback);

    void purchase(String productIdentifier);

    void purchaseSubscription(String productIdentifier);

    void restore();

    void consumePurchase(String productIdentifier);

    void acknowledgeConsume(String productIdentifier);

    /**
     * The map's keys and values are copied by the wrapper from its bundle argument.
     */
    void finishTransaction(Map transaction);

    void checkPendingTransactions();

    void checkPendingSubscriptions();
}
