/*
 * Holds the Lua callbacks for purchases, restores, pending transactions, pending subscriptions and
 * product loading, and gates delivery through a shared list of unlocked type codes. A request
 * unlocks its type; a result handler checks isCallbackUnlocked, locks the type, then fetches the
 * callback with getCallback, so each unlock lets one result through. The restore type always
 * counts as unlocked.
 */
package plugin.tpngoogleiap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import plugin.tpnlibrarybase.LuaCallback;

public class CallbackRegister {


    /**
     * Type codes used as switch keys in getCallback and as entries in the unlocked list;
     * GoogleIAP.onBillingError also treats its transactionType argument as one of these codes.
     */
    public static final int PURCHASE_CALLBACK = 1;
    public static final int RESTORE_CALLBACK = 2;
    public static final int PENDING_TRANSACTION_CALLBACK = 3;
    public static final int PENDING_SUBSCRIPTION_CALLBACK = 4;
    public static final int LOADING_PRODUCTS_CALLBACK = 5;

    private LuaCallback purchaseCallback;
    private LuaCallback restoreCallback;
    private LuaCallback pendingTransactionCallback;
    private LuaCallback pendingSubscriptionCallback;
    /**
     * Not set by the constructor, so getCallback returns null for type 5 until
     * setLoadingProductsCallback runs.
     */
    private LuaCallback loadingProductsCallback;

    /**
     * Synchronized because unlockCallback is called from AsyncTask background threads; entries may
     * repeat, since unlockCallback adds without checking.
     */
    private List<Integer> unlockedCallbacks;


    public CallbackRegister(LuaCallback purchaseCallback, LuaCallback restoreCallback,
    						LuaCallback pendingTransactionCallback, LuaCallback pendingSubscriptionCallback) {
    	this.purchaseCallback = purchaseCallback;
    	this.restoreCallback = restoreCallback;
    	this.pendingTransactionCallback = pendingTransactionCallback;
    	this.pendingSubscriptionCallback = pendingSubscriptionCallback;
        this.unlockedCallbacks = Collections.synchronizedList(new ArrayList<Integer>());
    }


    public LuaCallback getCallback(int callbackType) {
        switch (callbackType) {
            case PURCHASE_CALLBACK:
                return purchaseCallback;
            case RESTORE_CALLBACK:
                return restoreCallback;
            case PENDING_TRANSACTION_CALLBACK:
                return pendingTransactionCallback;
            case PENDING_SUBSCRIPTION_CALLBACK:
                return pendingSubscriptionCallback;
            case LOADING_PRODUCTS_CALLBACK:
                return loadingProductsCallback;

            default:
                return null;
        }
    }


    /**
     * Comparing an Integer with an int constant autoboxes it, so this is a value comparison; a
     * null callbackType throws here.
     */
    public boolean isCallbackUnlocked(Integer callbackType){
        if (callbackType.equals(RESTORE_CALLBACK)) {
            return true;
        }
        return unlockedCallbacks.contains(callbackType);
    }

    /**
     * The Integer parameter selects remove(Object), not remove(int index), and it drops only the
     * first match: after two unlockCallback(1) calls, one lock still leaves type 1 unlocked.
     */
    public void lockCallback(Integer callbackType) {
        if (unlockedCallbacks.contains(callbackType)) {
            unlockedCallbacks.remove(callbackType);
        }
    }


	public void setLoadingProductsCallback(LuaCallback loadingProductsCallback) {
		this.loadingProductsCallback = loadingProductsCallback;
	}


	public void unlockCallback(Integer callbackType) {
		unlockedCallbacks.add(callbackType);

	}

}
