/*
 * Builds the module function table for a Lua in-app purchase plugin; each entry reads its stack
 * arguments and forwards them to the DraderexIAP it holds. Arguments are checked before the store
 * call, so a wrong type raises a Lua error and the store is never reached. Every function returns
 * 0 results to Lua. Load results come back only through the Lua callback passed as the second
 * argument.
 */
package br.com.draderex.tpnlibrary;

import android.os.Bundle;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plugin.tpnlibrarybase.LuaCallback;

/**
 * The Lua functions of an in-app purchase plugin: each reads its arguments and calls its
 * DraderexIAP method. A wrong argument raises a Lua error before the store is called.
 */
public class DraderexIAPLuaWrapper {
    private final DraderexIAP iap;

    public DraderexIAPLuaWrapper(DraderexIAP iap) {
        this.iap = iap;
    }

    /**
     * init is the plugin's own set-up function, published as "init" beside the store functions.
     */
    public ModuleFunction[] createModuleFunctions(JavaFunction init) {
        return new ModuleFunction[] {
                new ModuleFunction("init", init),
                new ModuleFunction("loadIAPProducts", L -> {
                    // Argument 1 must be a table of product id strings, and argument 2 is wrapped
                    // by LuaCallback.fromLua; the list is read first, so a bad list fails before
                    // the callback is touched.
                    iap.loadIAPProducts(checkStringList(L, 1), LuaCallback.fromLua(L, 2));
                    return 0;
                }),
                new ModuleFunction("loadSubscriptionProducts", L -> {
                    iap.loadSubscriptionProducts(checkStringList(L, 1), LuaCallback.fromLua(L, 2));
                    return 0;
                }),
                new ModuleFunction("purchase", L -> {
                    iap.purchase(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("purchaseSubscription", L -> {
                    iap.purchaseSubscription(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("restore", L -> {
                    iap.restore();
                    return 0;
                }),
                new ModuleFunction("consumePurchase", L -> {
                    iap.consumePurchase(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("acknowledgeConsume", L -> {
                    iap.acknowledgeConsume(L.checkString(1));
                    return 0;
                }),
                new ModuleFunction("finishTransaction", L -> {
                    // The bundle's entries are copied into a HashMap so the store receives a plain
                    // Map, with each key appearing once.
                    Bundle bundle = L.checkBundle(1);
                    Map<String, Object> transaction = new HashMap<String, Object>();
                    for (String key : bundle.keySet()) {
                        transaction.put(key, bundle.get(key));
                    }
                    iap.finishTransaction(transaction);
                    return 0;
                }),
                new ModuleFunction("checkPendingTransactions", L -> {
                    iap.checkPendingTransactions();
                    return 0;
                }),
                new ModuleFunction("checkPendingSubscriptions", L -> {
                    iap.checkPendingSubscriptions();
                    return 0;
                }),
        };
    }

    /** The array part of the table at index, each entry a string. */
    private static ArrayList<String> checkStringList(LuaState L, int index) {
        // A non-table argument raises the Lua type error before any entry is read.
        L.checkType(index, LuaType.TABLE);
        ArrayList<String> list = new ArrayList<String>();
        // Reads t[1], t[2] and so on up to the first nil; for {"a","b",nil,"c"} the list is [a,
        // b], because entries after the hole are never reached.
        for (int i = 1; ; i++) {
            L.rawGet(index, i);
            // The value and the nil test are both taken before pop(1), which removes the pushed
            // entry on every path and keeps the stack balanced.
            String value = L.toString(-1);
            boolean end = L.isNil(-1);
            L.pop(1);
            if (end) {
                return list;
            }
            if (value == null) {
                // A non-nil entry that toString could not turn into a string ends the call; the
                // number in the message is the argument's position, not the entry's.
                throw new IllegalArgumentException("bad argument #" + index + " (product ids must be strings)");
            }
            list.add(value);
        }
    }
}
