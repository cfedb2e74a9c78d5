/*
 * Robolectric tests of NoxPay's and GooglePay's subscription paths, run against
 * StandInBillingClient and StandInServer, which setUp resets and starts anew for each test. Each
 * test starts a pay and waits with await until a PayResults has heard back. It then checks the
 * reported product, the server's order history and which purchases the billing client holds,
 * replaced or acknowledged. setUp also asks for vip_year's details as a subscription and idles the
 * main looper, so that query is handled before any test runs.
 */
package com.ralrilor.app.googlepay;

import static com.ralrilor.app.paylibrary.SdkTestSupport.activity;
import static com.ralrilor.app.paylibrary.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.ralrilor.app.googlepay.listener.GoogleSkuType;
import com.ralrilor.app.paylibrary.PaySdk;
import com.ralrilor.app.paylibrary.SdkTestSupport;
import com.ralrilor.app.paylibrary.SdkTestSupport.PayResults;
import com.ralrilor.app.paylibrary.network.response.entity.AssetFlowBean;
import com.ralrilor.app.paylibrary.network.response.entity.PlacementEntity;
import com.ralrilor.app.paylibrary.network.response.entity.ProductBean;
import com.ralrilor.app.standin.StandInBillingClient;
import com.ralrilor.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoxPaySubscriptionTest {
    private static final String VIP = "pl_vip_year";
    private StandInServer server;
    private final PlacementEntity placement = new PlacementEntity();
    private final ProductBean product = new ProductBean();
    private final PayResults results = new PayResults();
    private final Activity activity = activity();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        StandInBillingClient.reset();
        // Prices are in millionths, so 49_990_000 is 49.99 EUR, matching the commodity price set
        // below, and 12_000_000 is 12 USD.
        StandInBillingClient.addProduct("vip_year", "subs", 49_990_000, "EUR", "VIP Year");
        StandInBillingClient.addProduct("gems_1200", "inapp", 12_000_000, "USD", "1200 Gems");
        server = StandInServer.start(0);
        SdkTestSupport.initAll(server, results);
        // The config's products are all queried as in-app: the app sells this subscription itself.
        product.setCommodityKey("vip_year");
        product.setCommodityName("VIP Year");
        product.setCommodityPrice(49.99);
        product.setCurrencyType("EUR");
        placement.setPlacementKey(VIP);
        placement.setPlacementShowType(3);
        placement.setCommodity(product);
        NoxPay.getInstance().queryGoodsDetail(new ArrayList<>(List.of("vip_year")), GoogleSkuType.SKUTYPE_SUBS);
        // Runs the tasks queued on Robolectric's paused main looper, so the query's callbacks
        // finish here.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSubscriptionIsVerifiedAcknowledgedAndReported() {
        // Only the commodity price changes: 8.2 shows up below as 8_200_000 millionths, while the
        // store still lists 49_990_000.
        product.setCommodityPrice(8.2);
        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        NoxPay.getInstance().startSubPay(activity, "user-1", "token-1", VIP, 4, placement, product, "");
        await(results::heard);

        assertEquals("vip_year", results.successes.get(0).getProductId());
        assertEquals(8_200_000, SdkTestSupport.history("user-1").get(0).getAmount());
        Purchase subscription = StandInBillingClient.ownedPurchases().get(0);
        // Acknowledgement gets its own await instead of being taken as done when the success is
        // heard.
        await(() -> StandInBillingClient.isAcknowledged(subscription.getPurchaseToken()));
    }

    @Test
    public void preStartPayGoesOnForListedMembersAndElseUpgradesWithTheOldToken() {
        String oldToken = StandInBillingClient.addOwnedPurchase("vip_year", "subs").getPurchaseToken();
        NoxPay noxPay = NoxPay.getInstance();

        // These three calls return true and, as launchCount 0 shows, open no billing flow.
        assertTrue(noxPay.preStartPay(activity, VIP, product, true, 3, oldToken, 0));
        assertTrue(noxPay.preStartPay(activity, VIP, product, false, 15, oldToken, 8));
        assertTrue(noxPay.preStartPay(activity, VIP, product, false, 10, oldToken, 5));
        assertEquals(0, StandInBillingClient.launchCount());

        // This call returns false and opens the flow, handing the billing client the owned token
        // as the purchase to replace.
        assertFalse(noxPay.preStartPay(activity, VIP, product, false, 10, oldToken, 10));
        assertEquals(oldToken, StandInBillingClient.lastOldPurchaseToken());
        await(results::heard);
        // No flow result was set before this launch, and the one failure heard is -15.
        assertEquals("the user cancels the upgrade", List.of(-15), results.failures);

        // a later in-app flow asks Play to replace nothing
        PayResults inApp = new PayResults();
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "token-1", inApp);
        await(inApp::heard);
        assertNull(StandInBillingClient.lastOldPurchaseToken());
        // Again no flow result was set, and again the failure is -15.
        assertEquals(List.of(-15), inApp.failures);
    }

    /** A paid in-app purchase, after which the app listens again for results that come later. */
    private PayResults buyGemsThenListen() {
        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        PayResults gems = new PayResults();
        PaySdk.startPay(activity, "pl_gems_big", "user-1", "token-1", gems);
        await(gems::heard);
        assertEquals(1, gems.successes.size());
        PayResults later = new PayResults();
        // preStartPay and subSkuQuery take no PayResults, so results of the flows after this one
        // reach the test only through this registered listener.
        PaySdk.registerInitPayResultListener(later);
        return later;
    }

    @Test
    public void anUpgradeWithoutAServerOrderIsVerifiedAndListed() {
        // A second, cheaper subscription that the user already owns, 4_990_000 being 4.99 EUR,
        // gives the upgrade a purchase to replace.
        StandInBillingClient.addProduct("vip_month", "subs", 4_990_000, "EUR", "VIP Month");
        String oldToken = StandInBillingClient.addOwnedPurchase("vip_month", "subs").getPurchaseToken();
        PayResults upgrade = buyGemsThenListen();

        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        assertFalse(NoxPay.getInstance().preStartPay(activity, VIP, product, false, 3, oldToken, 1));
        await(upgrade::heard);

        assertEquals(List.of(), upgrade.failures);
        assertEquals("vip_year", upgrade.successes.get(0).getProductId());
        AssetFlowBean listed = SdkTestSupport.history("user-1").get(0);
        assertEquals("vip_year", listed.getProductId());
        // 2 is the paid status of AssetFlowBean.orderStatus.
        assertEquals(2, listed.getOrderStatus());
    }

    @Test
    public void aSubSkuQueryPurchaseAfterAnInAppOneIsCheckedOnItsOwn() {
        PayResults sub = buyGemsThenListen();

        StandInBillingClient.setNextFlowResult(Purchase.PurchaseState.PURCHASED);
        // Called on GooglePay directly, with no NoxPay step and no old token, right after the
        // in-app purchase.
        GooglePay.getInstance(activity).subSkuQuery(activity, "vip_year", GoogleSkuType.SKUTYPE_SUBS);
        await(sub::heard);

        assertEquals(List.of(), sub.failures);
        // Null means the flow replaced nothing, though the gems purchase came just before.
        assertNull(StandInBillingClient.lastOldPurchaseToken());
        Purchase subscription = StandInBillingClient.ownedPurchases().get(0);
        assertEquals(List.of("vip_year"), subscription.getSkus());
        await(() -> StandInBillingClient.isAcknowledged(subscription.getPurchaseToken()));
    }
}
