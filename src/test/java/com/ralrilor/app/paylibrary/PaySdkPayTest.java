/*
 * Drives startPay end to end against StandInServer and StandInBillingClient: an order is created
 * on the server, the billing flow is launched with the result a test sets, and the purchase is
 * checked with the server, consumed and reported to the listener. The tests cover the paid,
 * refused, pending, bad-reply and unreachable-server paths and read the server's order history
 * through SdkTestSupport.history. Every test starts from reset statics and two store products.
 */
package com.ralrilor.app.paylibrary;

import static com.ralrilor.app.paylibrary.SdkTestSupport.activity;
import static com.ralrilor.app.paylibrary.SdkTestSupport.await;
import static com.ralrilor.app.paylibrary.SdkTestSupport.history;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.android.billingclient.api.Purchase;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.SdkTestSupport.PayResults;
import com.ralrilor.app.paylibrary.network.NetworkBase;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.paysdk.PayResultInfo;
import com.ralrilor.app.standin.StandInBillingClient;
import com.ralrilor.app.standin.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySdkPayTest {
    private StandInServer server;
    /**
     * Shared by tests that pass one listener to several startPay calls, so their failures pile up
     * in one list.
     */
    private final PayResults results = new PayResults();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        StandInBillingClient.reset();
        StandInBillingClient.addProduct("gems_1200", "inapp", 12_000_000, "USD", "1200 Gems");
        StandInBillingClient.addProduct("gems_100", "inapp", 990_000, "USD", "100 Gems");
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A purchaseState of 0 leaves the client's next flow result unset; otherwise the launch ends
     * with that state. Each call gets its own PayResults and returns after its first callback.
     */
    private PayResults pay(String placementId, String userId, int purchaseState) {
        PayResults payResults = new PayResults();
        if (purchaseState != 0) {
            StandInBillingClient.setNextFlowResult(purchaseState);
        }
        PaySdk.startPay(activity(), placementId, userId, "token-1", "extra-1", payResults);
        await(payResults::heard);
        return payResults;
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndReported() {
        SdkTestSupport.initAll(server, null);

        PayResultInfo info = pay("pl_gems_big", "user-1", Purchase.PurchaseState.PURCHASED).successes.get(0);

        assertEquals("pl_gems_big", info.getPlacementId());
        assertEquals("gems_1200", info.getProductId());
        assertEquals("extra-1", info.getExtra());
        List<AssetFlowBean> orders = history("user-1");
        // History is newest first, so the first entry is the order just paid, and its server
        // status is 2.
        assertEquals(info.getOrderNum(), orders.get(0).getOrderNum());
        assertEquals(2, orders.get(0).getOrderStatus());
        assertTrue(StandInBillingClient.ownedPurchases().isEmpty());
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }

    @Test
    public void startPayRefusals() {
        Activity activity = activity();
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "token-1", results);
        assertEquals(List.of(-1), results.failures);

        SdkTestSupport.initAll(server, null);
        PayResults unknown = new PayResults();
        PaySdk.startPay(activity, "pl_unknown", "user-1", "token-1", unknown);
        assertEquals(List.of(-1), unknown.failures);

        PayResults noToken = new PayResults();
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "", noToken);
        // An empty token is not refused at once: its failure comes back through the main looper,
        // so the test waits for it.
        await(noToken::heard);
        assertEquals(List.of(SDKError.TOKEN_INVALID.getCode()), noToken.failures);

        PayResults first = new PayResults();
        PayResults second = new PayResults();
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "token-1", first);
        // Started while the first pay is still running, this call is refused at once with -1; the
        // first goes on and, with no flow result set, ends in -15.
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "token-1", second);
        assertEquals(List.of(-1), second.failures);
        await(first::heard);
        assertEquals("the user cancels", List.of(-15), first.failures);

        // vip_month is not in the store
        assertEquals(List.of(SDKError.PAY_ERROR_UNKNOWN.getCode()), pay("pl_vip_month", "user-1", 0).failures);
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }

    @Test
    public void aPendingPurchaseBlocksItsPlacementUntilItCompletes() {
        SdkTestSupport.initAll(server, null);
        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PENDING);
        PaySdk.startPay(activity(), "pl_gems_small", "user-1", "token-1", results);
        await(results::heard);
        assertEquals(List.of(-13), results.failures);

        PaySdk.startPay(activity(), "pl_gems_small", "user-1", "token-1", results);
        // The same listener is reused, so the refusal of a second call on the blocked placement
        // adds -2 after -13.
        assertEquals(List.of(-13, -2), results.failures);

        StandInBillingClient.completePendingPurchases();
        // Completing the purchase in the client lets the SDK finish it; the success reaches the
        // listener given to startPay, since initIAP had none.
        await(() -> !results.successes.isEmpty());
        assertEquals("gems_100", results.successes.get(0).getProductId());
        assertEquals(2, history("user-1").get(0).getOrderStatus());
        assertTrue(StandInBillingClient.ownedPurchases().isEmpty());
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }

    @Test
    public void anOrderReplyWithNoOrderDataIsAFailure() throws Exception {
        SdkTestSupport.initAll(server, null);
        // A local server on a free port that answers every path with code 0 and an empty message
        // but no data.
        HttpServer noData = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noData.createContext("/", exchange -> {
            byte[] reply = "{\"c\":0,\"m\":\"\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        noData.start();
        // PaySdk's host is pointed at this server and the cached Retrofit is cleared as well, so
        // requests are not left going to the host it was built for.
        SdkTestSupport.setStatic(PaySdk.class, "mHost", "http://127.0.0.1:" + noData.getAddress().getPort());
        SdkTestSupport.setStatic(NetworkBase.class, "retrofit", null);
        try {
            assertEquals(List.of(-4), pay("pl_gems_big", "user-1", 0).failures);
        } finally {
            noData.stop(0);
        }
        // The failure comes from the order request, before any billing flow is launched.
        assertEquals(0, StandInBillingClient.launchCount());
    }

    @Test
    public void aCheckTheServerCannotAnswerIsRetriedEveryThreeSecondsThenFails() {
        SdkTestSupport.initAll(server, null);
        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        PaySdk.startPay(activity(), "pl_gems_big", "user-1", "token-1", results);
        await(() -> StandInBillingClient.launchCount() == 1);
        // The server stops after the launch, so the check that follows the purchase cannot reach
        // it; null keeps tearDown from stopping it twice.
        server.stop();
        server = null;
        long start = SystemClock.uptimeMillis();

        // With tick set the looper clock moves on a second whenever idle, so the delayed retries
        // come due without real waiting.
        await(results::heard, true);

        assertEquals(List.of(-11), results.failures);
        // Looper time measured from the stop: with retries three seconds apart, at least 9000 ms
        // pass before -11 arrives.
        assertTrue(SystemClock.uptimeMillis() - start >= 9000);
        assertNotNull("kept for the next connection", LoseOrderMgr.queryData("pl_gems_big"));
        assertEquals(1, StandInBillingClient.ownedPurchases().size());
    }

    @Test
    public void orderHistoryListsTheUsersOrdersNewestFirst() {
        SdkTestSupport.initAll(server, null);
        pay("pl_gems_big", "user-1", Purchase.PurchaseState.PURCHASED);
        // These two calls set no flow result of their own, so their orders stay at status 1 on the
        // server while the paid one reaches 2.
        pay("pl_gems_small", "user-1", 0);
        pay("pl_gems_small", "user-2", 0);

        List<AssetFlowBean> orders = history("user-1");
        assertEquals(2, orders.size());
        assertEquals("gems_100", orders.get(0).getProductId());
        assertEquals(1, orders.get(0).getOrderStatus());
        assertEquals("gems_1200", orders.get(1).getProductId());
        // The amount is stored as 12_000_000, the micros value registered for gems_1200.
        assertEquals(12_000_000, orders.get(1).getAmount());
        assertEquals(2, orders.get(1).getOrderStatus());

        assertEquals(1, history("user-2").size());
    }
}
