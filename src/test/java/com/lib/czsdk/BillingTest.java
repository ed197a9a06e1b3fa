/*
 * Tests CzSdk's in-app purchase calls against the billing client that BillingManager holds, using
 * the products added in setUp. Callbacks come through the main looper, so each step idles it
 * before checking. ev keeps every purchase callback's arguments in order, and seen() reduces each
 * entry to its first two values joined by a space.
 */
package com.lib.czsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final List<Object[]> ev = new ArrayList<>();
    private final CzSdk.CZIAPPurchaseCallback rec = (s, p, t, r, e) -> ev.add(new Object[]{s, p, t, r, e});
    private BillingClient client;

    @Before
    public void setUp() {
        BillingManager.instance = null;
        CzSdk.instance = null;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CzSdk.setupWith(game, "game", false, "", false, null, null);
        // Prices are given in micros, a million per unit, so $0.99 is 990000.
        client = BillingManager.getInstance().billingClient;
        client.addProduct("gem", "inapp", "Gems", "100 gems", "$0.99", 990000, "USD");
        client.addProduct("coin", "inapp", "Coins", "50 coins", "1,99 €", 1990000, "EUR");
        client.addProduct("vip", "subs", "VIP", "monthly", "$4.99", 4990000, "USD");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<String> seen() {
        List<String> out = new ArrayList<>();
        for (Object[] e : ev) out.add(e[0] + " " + e[1]);
        return out;
    }

    private static List<String> fetch(boolean subs, String... ids) {
        List<String> out = new ArrayList<>();
        // Adds one line per product found and then the list of ids not found, matching the
        // expected strings below.
        CzSdk.CZIAPProductsCallback cb = (products, notFound, err) -> {
            for (CzSdk.CZIAPProduct p : products) {
                out.add(p.productId + " " + p.localizedTitle + " " + p.priceString + " "
                        + p.priceAmountMicros + " " + p.currencyCode);
            }
            out.add("notFound " + notFound);
        };
        if (subs) CzSdk.iapFetchSubscriptions(Arrays.asList(ids), cb);
        else CzSdk.iapFetchProducts(Arrays.asList(ids), cb);
        idle(0);
        return out;
    }

    @Test
    public void gameFetchesBuysRestoresAndConsumes() throws Exception {
        idle(0);
        assertTrue(CzSdk.iapCanMakePayments());
        // nope was never added, so it comes back in notFound.
        assertEquals(Arrays.asList("gem Gems $0.99 990000 USD", "coin Coins 1,99 € 1990000 EUR",
                "notFound [nope]"), fetch(false, "gem", "coin", "nope"));
        assertEquals(Arrays.asList("vip VIP $4.99 4990000 USD", "notFound []"), fetch(true, "vip"));

        // Events so far: event 0 is a restore with nothing owned; event 1 is a purchase of unpaid
        // gem, which is cancelled; event 2, after pay, is a successful gem purchase.
        CzSdk.iapRestore(rec);
        CzSdk.iapPurchase("gem", rec);
        idle(0);
        client.pay("gem");
        CzSdk.iapPurchase("gem", rec);
        idle(0);
        Object[] paid = ev.get(2);
        JSONObject receipt = new JSONObject((String) paid[3]);
        // The token passed to the callback matches purchaseToken inside the receipt's
        // originalJson.
        assertEquals(paid[2], new JSONObject(receipt.getString("originalJson")).get("purchaseToken"));
        assertTrue(receipt.getString("signature").length() > 0);

        // Events 3 to 5 follow: the vip purchase, then a restore that reports both gem and vip.
        client.pay("vip");
        CzSdk.iapPurchase("vip", rec);
        idle(0);
        CzSdk.iapRestore(rec);
        idle(0);
        // None owned: SUCCESS with nulls; the restored gem keeps its token and receipt.
        assertEquals(Arrays.asList(null, null, paid[2], paid[3]),
                Arrays.asList(ev.get(0)[2], ev.get(0)[3], ev.get(4)[2], ev.get(4)[3]));
        // Consuming gem's token removes it, so the last restore reports vip alone.
        CzSdk.iapConsume((String) paid[2]);
        CzSdk.iapRestore(rec);
        idle(0);
        assertEquals(Arrays.asList("SUCCESS null", "CANCELLED gem", "SUCCESS gem", "SUCCESS vip",
                "RESTORED gem", "RESTORED vip", "RESTORED vip"), seen());
    }

    @Test
    public void failedConnectionRetriesWithGrowingDelayThenRunsWaitingPurchase() {
        // Any non-zero setup code makes connecting fail; the 0 set below lets it succeed.
        client.setupResponseCode = 3;
        CzSdk.iapPurchase("gem", rec);
        // Connection 1 has failed. The retry comes at 2000 ms and the next one 4000 ms after that,
        // at 6000 ms.
        idle(1999);
        assertEquals(1, client.connections);
        idle(1);
        assertEquals(2, client.connections);
        idle(3999);
        assertEquals(2, client.connections);
        client.setupResponseCode = 0;
        idle(1);
        assertEquals(3, client.connections);
        idle(0);
        // The purchase held during the outage runs once the client is connected and is cancelled,
        // because gem was not paid for.
        assertEquals(Arrays.asList("CANCELLED gem"), seen());

        // A lost connection starts again from 2 s and holds purchases until it is back.
        client.disconnect();
        CzSdk.iapPurchase("coin", rec);
        idle(1999);
        assertEquals(3, client.connections);
        idle(1);
        // The client reconnected at 2000 ms, and this idle runs the held coin purchase.
        idle(0);
        assertEquals(Arrays.asList("CANCELLED gem", "CANCELLED coin"), seen());
    }

    @Test
    public void emptyIdFailsAtOnceAndUnclaimedEventWaitsForDefaultHandler() {
        // An empty product id is rejected synchronously, before any idle, with a FAILED event and
        // a non-null last argument.
        CzSdk.iapPurchase("", rec);
        assertEquals(Arrays.asList("FAILED "), seen());
        assertNotNull(ev.get(0)[4]);
        idle(0);
        client.pay("coin");
        // With no callback given, the paid coin event is held until iapSetDefaultHandler supplies
        // one.
        CzSdk.iapPurchase("coin", null);
        idle(0);
        assertEquals(1, ev.size());
        CzSdk.iapSetDefaultHandler(rec);
        idle(0);
        assertEquals(Arrays.asList("FAILED ", "SUCCESS coin"), seen());
    }
}
