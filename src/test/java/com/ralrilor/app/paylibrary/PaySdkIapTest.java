/*
 * Runs the SDK against StandInServer and StandInBillingClient to check what initIAP does with the
 * store's product details and how a purchase the process never heard back about is recovered. Each
 * test resets the SDK statics and the billing client, registers two products and starts a server,
 * stopped after the test.
 */
package com.ralrilor.app.paylibrary;

import static com.ralrilor.app.paylibrary.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.ralrilor.app.googlepay.GooglePay;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.SdkTestSupport.PayResults;
import com.ralrilor.app.standin.StandInBillingClient;
import com.ralrilor.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaySdkIapTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        StandInBillingClient.reset();
        // the store lists gems_1200 before gems_100, which two placements sell
        StandInBillingClient.addProduct("gems_1200", "inapp", 11_990_000, "USD", "1200 Gems Pack");
        StandInBillingClient.addProduct("gems_100", "inapp", 1_490_000, "EUR", "100 Gems Pack");
        // Port 0 lets the system pick a free port, which the tests read back through the server's
        // host.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initIapFillsEveryPlacementWithTheStorePrice() {
        SdkTestSupport.initAll(server, null);

        PlacementInfo big = PaySdk.getPlacementInfo("pl_gems_big");
        // The store price replaces the config's 12.00: 11_990_000 micros divided by a million
        // gives 11.99, and the name and formatted price come from the store as well.
        assertEquals("11.99", big.getProductPrice());
        assertEquals("1200 Gems Pack", big.getProductName());
        assertEquals("$11.99", big.getProductFormattedPrice());
        for (String placementId : new String[]{"pl_gems_small", "pl_gems_small_offer"}) {
            PlacementInfo small = PaySdk.getPlacementInfo(placementId);
            assertEquals(placementId, "1.49", small.getProductPrice());
            assertEquals(placementId, "EUR", small.getProductCurrency());
            assertEquals(placementId, "100 Gems Pack", small.getProductName());
            assertEquals(placementId, "€1.49", small.getProductFormattedPrice());
            // The origin price is not taken from the store and stays 0.99 on both placements that
            // sell gems_100.
            assertEquals(placementId, 0.99, small.getOriginProductPrice(), 0);
        }
        // gems_vip_month's product is not registered in the store, so the config price of 4.90 is
        // kept.
        assertEquals("4.90", PaySdk.getPlacementInfo("pl_vip_month").getProductPrice());
    }

    @Test
    public void aLostOrderIsVerifiedConsumedAndReportedOnTheNextConnection() {
        SdkTestSupport.initAll(server, null);
        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        PaySdk.startPay(SdkTestSupport.activity(), "pl_gems_big", "user-1", "token-1", new PayResults());
        await(() -> StandInBillingClient.launchCount() == 1);
        // the process dies before Play's answer reaches it
        GooglePay.getInstance(null).releaseGooglePay();
        // Drains what the release posted before the lost-order table is read.
        ShadowLooper.idleMainLooper();
        // Read before the reset so the order number from this run can be compared with the one
        // reported after recovery.
        LoseOrder lost = LoseOrderMgr.queryData("pl_gems_big");
        assertEquals(1, StandInBillingClient.ownedPurchases().size());

        // The reset clears the SDK statics but not the database or the owned purchase, which the
        // next connection finds as a new process would.
        SdkTestSupport.resetSdk();
        PayResults recovered = new PayResults();
        // recovered is the listener given to initIAP, so the recovered order's success reaches it
        // without any startPay.
        SdkTestSupport.initAll(server, recovered);
        await(recovered::heard);

        assertEquals(lost.getServiceOrderNum(), recovered.successes.get(0).getOrderNum());
        assertTrue(StandInBillingClient.ownedPurchases().isEmpty());
        // The recovered purchase is consumed and its row removed.
        assertTrue(LoseOrderMgr.queryAllData().isEmpty());
    }
}
