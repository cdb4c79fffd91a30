/*
 * Robolectric tests of BillingProcessor against a BillingClient that reads its catalog from the
 * file named by a system property, with BillingTestSwitch deciding whether purchases go through as
 * paid. The handler turns every callback into a short string in events. run drains the main
 * looper, then returns and clears what arrived, so each assertion sees only the callbacks since
 * the previous run. The tests cover error routing by request type, the paid purchase lifecycle,
 * and the retry wait that consume and acknowledge share, which they read from the log.
 */
package br.com.draderex.inapppurchasinglibrary;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingTestSwitch;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback record in arrival order; only run clears it.
     */
    private final List<String> events = new ArrayList<>();
    private BillingProcessor processor;
    private Activity activity;

    private final IBillingHandler handler = new IBillingHandler() {
        public void onProductPurchased(String productId, Purchase purchase) { events.add("purchased " + productId); }
        public void onProductDetailsFilled(ArrayList<ProductDetails> list) {
            for (ProductDetails details : list) events.add("details " + details.getProductId());
        }
        public void onSKUDetailsFilled(ArrayList<SkuDetails> list) { events.add("sku details"); }
        public void onPendingInAppPurchaseFilled(ArrayList<Purchase> purchases) { events.add("pending inapp " + describe(purchases)); }
        public void onPendingSubscriptionPurchaseFilled(ArrayList<Purchase> purchases) { events.add("pending subs " + describe(purchases)); }
        public void onInAppPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> records) { events.add("restored inapp " + records.size()); }
        public void onSubscriptionPurchaseHistoryFilled(ArrayList<PurchaseHistoryRecord> records) { events.add("restored subs " + records.size()); }
        public void onBillingError(int code, int subCode, String message, int origin) { events.add("error " + code + " origin " + origin); }
    };

    /**
     * Sorted so assertions do not depend on the order in which the store returns purchases; only
     * each purchase's first product is named.
     */
    private static String describe(List<Purchase> purchases) {
        List<String> names = new ArrayList<>();
        for (Purchase purchase : purchases) {
            names.add(purchase.getProducts().get(0) + (purchase.isAcknowledged() ? " acknowledged" : ""));
        }
        Collections.sort(names);
        return names.toString();
    }

    @Before
    public void setUp() throws Exception {
        File products = folder.newFile("products.json");
        // The catalog holds one in-app product, gem, and one subscription, club.
        Files.write(products.toPath(), ("[{\"id\":\"gem\",\"type\":\"inapp\",\"title\":\"Gem\",\"description\":\"A gem\",\"price\":1.5},"
                + "{\"id\":\"club\",\"type\":\"subs\",\"title\":\"Club\",\"description\":\"Monthly\",\"price\":3}]").getBytes());
        // Set before the processor is built, and cleared again in tearDown.
        System.setProperty(BillingClient.PRODUCTS_PROPERTY, products.getPath());
        processor = new BillingProcessor(RuntimeEnvironment.getApplication(), handler);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the global property and switch so one test's settings do not leak into the next.
        System.clearProperty(BillingClient.PRODUCTS_PROPERTY);
        BillingTestSwitch.setPaid(false);
    }

    private List<String> run() {
        // Runs everything posted to the main looper so pending callbacks land before the snapshot.
        shadowOf(getMainLooper()).idle();
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    private void connectAndLoad() {
        processor.connect();
        processor.getIAPProductsDetailsFromStore(new ArrayList<>(asList("gem")));
        processor.getSubscriptionProductsDetailsFromStore(new ArrayList<>(asList("club")));
        // Details arrive in request order, gem then club.
        assertEquals(asList("details gem", "details club"), run());
    }

    @Test
    public void errorsReachTheCallbackTypeOfTheirRequest() {
        // not connected yet: the pending queries (3 in-app, 4 subscriptions), details (5), restore (2)
        processor.loadAllPendingPurchasesFromStore();
        processor.getIAPProductsDetailsFromStore(new ArrayList<>(asList("gem")));
        processor.restore();
        processor.purchaseIAP(activity, "gem");
        // The two 101 errors come first although their calls come later, so they are recorded
        // before the queued -1 results are delivered; restore yields two origin-2 errors, and
        // purchase is origin 1.
        assertEquals(asList("error 101 origin 5", "error 101 origin 1", "error -1 origin 3", "error -1 origin 4",
                "error -1 origin 2", "error -1 origin 2"), run());

        processor.connect();
        processor.getIAPProductsDetailsFromStore(new ArrayList<String>());
        processor.purchaseIAP(activity, "gem");
        // Once connected, an empty product list gives 102 for details, and buying gem, whose
        // details were never loaded in this test, gives 113.
        assertEquals(asList("error 102 origin 5", "error 113 origin 1"), run());
    }

    @Test
    public void paidPurchasesAreDeliveredAcknowledgedConsumedAndRestored() {
        // Purchases complete as paid only with this switch on; tearDown turns it off again.
        BillingTestSwitch.setPaid(true);
        connectAndLoad();

        processor.purchaseIAP(activity, "gem");
        processor.purchaseSubscription(activity, "club");
        assertEquals(asList("purchased gem", "purchased club"), run());

        processor.acknowledgeConsume("club");
        // Drains the acknowledge so its result does not mix into the pending query below.
        run();
        // updates land in the in-app list whatever their type; the queries bring the store's state
        processor.loadAllPendingPurchasesFromStore();
        // club shows up in both lists, and only the subscription query sees it as acknowledged.
        assertEquals(asList("pending inapp [club, gem]", "pending subs [club acknowledged]"), run());

        processor.consumePurchase("gem");
        run();
        processor.restore();
        // gem was consumed, so only the club subscription is left to restore.
        assertEquals(asList("restored inapp 0", "restored subs 1"), run());
    }

    @Test
    public void consumeAndAcknowledgeRetryWithOneSharedBackoff() {
        BillingTestSwitch.setPaid(true);
        connectAndLoad();
        processor.purchaseIAP(activity, "gem");
        run();
        processor.consumePurchase("gem");
        run();

        // gem is consumed now, so the store refuses both until the retries' wait grows
        processor.consumePurchase("gem");
        // This second consume fails, and its retry is logged with a 1000 ms wait.
        run();
        // Lets that retry run; it fails again, and the next wait doubles to 2000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Acknowledging gem fails too and continues the same backoff, so its first retry waits
        // 4000, not 1000.
        processor.acknowledgeConsume("gem");
        run();
        // a success in either path brings the wait back to the start
        processor.purchaseSubscription(activity, "club");
        run();
        // This acknowledge succeeds, resetting the shared wait.
        processor.acknowledgeConsume("club");
        run();
        // Lets the consume retry queued at 2000 run; it fails again and, after the reset, is
        // rescheduled at 1000.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));

        List<String> retries = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IAPLib-BillingProcessor")) {
            if (item.msg.contains("Retrying")) {
                // Keeps the word between retry and Purchase and the trailing number; for example,
                // a message starting with [retryConsumePurchase and ending in 2000 becomes Consume
                // 2000.
                retries.add(item.msg.replaceAll("^\\[retry(\\w+?)Purchase.* (\\d+)$", "$1 $2"));
            }
        }
        assertEquals(asList("Consume 1000", "Consume 2000", "Acknowledge 4000", "Consume 1000"), retries);
    }
}
