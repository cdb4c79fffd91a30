/*
 * Checks the Google Play billing plugin from Lua against the BillingClient shown in this document.
 * That client reads products from the JSON file named by PRODUCTS_PROPERTY and answers billing
 * flows with USER_CANCELED until the paid switch is set. The test also checks CallbackRegister's
 * lock counting directly. Answers arrive on the main looper while the plugin works in the
 * background, so settle alternates between those two before each check. tearDown clears the
 * property and the paid switch so that later tests start unpaid and with no product file.
 */
package plugin.tpngoogleiap;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTestSwitch;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import plugin.LuaGame;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    @Rule
    public LuaGame game = new LuaGame();

    @After
    public void tearDown() {
        System.clearProperty(BillingClient.PRODUCTS_PROPERTY);
        BillingTestSwitch.setPaid(false);
    }

    /** Lets the plugin's background work end, then runs what it posted to the main thread, a few rounds. */
    private static void settle() throws InterruptedException {
        // AsyncTask.execute queues on the serial executor, so when the marker task counts down,
        // the work queued before it has run. Idling the main looper then delivers the posts. Four
        // rounds let a chain of such hand-offs finish. A marker that waits more than 10 seconds
        // fails the test.
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void luaLoadsProductsAndHearsOfAnUnpaidPurchaseThenRestoresAPaidOne() throws Exception {
        System.setProperty(BillingClient.PRODUCTS_PROPERTY, game.file("products.json",
                "[{\"id\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":1.5}]").getPath());
        game.start(String.join("\n",
                "local iap = require 'plugin.tpngoogleiap'",
                "local function hear(name) return function(event)",
                "  local t = event.transaction or {}",
                "  print(name, t.productIdentifier, t.state, t.errorType, event.transactions and #event.transactions)",
                "end end",
                "iap.init(hear('purchase'), hear('restore'), hear('pending'), hear('pendingSubs'))",
                "print('no list', (pcall(iap.loadIAPProducts, nil, print)))",
                "iap.loadIAPProducts({'gem', 'rock'}, function(event)",
                "  for _, p in ipairs(event.products) do print(p.productIdentifier, p.title, p.price, p.localizedPrice) end",
                "  iap.purchase('gem')",
                "  iap.restore()",
                "  iap.checkPendingTransactions()",
                "end)",
                "function love.runtimeevent(event) iap.purchase('gem') iap.restore() end"));
        // The first settle covers the product query, the unpaid purchase, a restore that finds
        // nothing and the pending check.
        settle();
        // once the store is paid, the game owns the gem and a restore hands it back
        BillingTestSwitch.setPaid(true);
        // An empty chunk serves only to fire the script's love.runtimeevent, which buys the gem
        // and restores again now that the store is paid.
        game.play("");
        settle();

        // Trace: pcall with a nil list fails. Only 'gem' is listed, because the file has no
        // 'rock'. The unpaid purchase fails with errorType 1, which is USER_CANCELED in the
        // BillingClient shown. The pending check reports 0 transactions. The paid purchase and the
        // restore both return the gem.
        assertEquals(asList("no list\tfalse", "gem\tGem\t1.5\t$1.50", "purchase\tnil\tfailed\t1\tnil", "pending\tnil\tnil\tnil\t0",
                "purchase\tgem\tpurchased\tnil\tnil", "restore\tgem\trestored\tnil\tnil"),
                asList(game.printed().trim().split("\n")));
    }

    @Test
    public void aTypeDeliversOncePerUnlockAndRestoreAlways() {
        // Purchase starts locked and restore unlocked. Two unlocks need two locks before purchase
        // is locked again. Loading products was never unlocked, so it stays locked. Locking
        // restore has no effect.
        CallbackRegister register = new CallbackRegister(null, null, null, null);
        assertFalse(register.isCallbackUnlocked(CallbackRegister.PURCHASE_CALLBACK));
        assertTrue(register.isCallbackUnlocked(CallbackRegister.RESTORE_CALLBACK));

        register.unlockCallback(CallbackRegister.PURCHASE_CALLBACK);
        register.unlockCallback(CallbackRegister.PURCHASE_CALLBACK);
        register.lockCallback(CallbackRegister.PURCHASE_CALLBACK);
        assertTrue(register.isCallbackUnlocked(CallbackRegister.PURCHASE_CALLBACK));
        register.lockCallback(CallbackRegister.PURCHASE_CALLBACK);
        assertFalse(register.isCallbackUnlocked(CallbackRegister.PURCHASE_CALLBACK));
        assertFalse(register.isCallbackUnlocked(CallbackRegister.LOADING_PRODUCTS_CALLBACK));

        register.lockCallback(CallbackRegister.RESTORE_CALLBACK);
        assertTrue(register.isCallbackUnlocked(CallbackRegister.RESTORE_CALLBACK));
    }
}
