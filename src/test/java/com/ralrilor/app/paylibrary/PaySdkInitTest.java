/*
 * Checks initSdk against StandInServer: the config it loads, how a second call while one is
 * running and a failed call are handled, and which PlacementInfo values come from the config
 * before initIAP ever runs. Every test starts from reset statics and a new server.
 */
package com.ralrilor.app.paylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrilor.app.paylibrary.SdkTestSupport.InitResult;
import com.ralrilor.app.paylibrary.config.ConfigManager;
import com.ralrilor.app.paylibrary.config.GoogleConfig;
import com.ralrilor.app.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class PaySdkInitTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initLoadsTheConfigAndIgnoresASecondCallInFlight() {
        // This test sets the config host itself, as SdkTestSupport.initSdk would, because it needs
        // two calls in flight at once.
        PaySdk.setConfigHost(server.getHost());
        InitResult second = new InitResult();
        InitResult first = new InitResult();
        PaySdk.initSdk(RuntimeEnvironment.getApplication(), server.getHost(), SdkTestSupport.CLIENT_ID, SdkTestSupport.APP_ID, first);
        // Made before the first call has a result, so the SDK is still initializing and this call
        // is ignored.
        PaySdk.initSdk(RuntimeEnvironment.getApplication(), server.getHost(), SdkTestSupport.CLIENT_ID, SdkTestSupport.APP_ID, second);
        // Only first is awaited: second hears neither callback, so waiting on it would run into
        // the timeout.
        SdkTestSupport.await(() -> first.succeeded);

        assertEquals("test_product", ConfigManager.getInstance().getSdkConfigInfo().getProductKey());
        // Five placements, though page_store below lists only three of them.
        assertEquals(5, ConfigManager.getInstance().getAllPlacements().size());
        assertFalse(second.succeeded);
        assertNull(second.failCode);
    }

    @Test
    public void anUnknownAppFailsWithTheServerCodeAndALaterInitSucceeds() {
        InitResult unknown = SdkTestSupport.initSdk(server, "no_such_app");
        // The server's code is handed on as the fail code, and no placement is known after the
        // failure.
        assertEquals(Integer.valueOf(10404), unknown.failCode);
        assertNull(PaySdk.getPlacementInfo("pl_gems_big"));

        // A failed init leaves the SDK free to init again with a known app id.
        assertTrue(SdkTestSupport.initSdk(server, SdkTestSupport.APP_ID).succeeded);
        assertEquals("gems_1200", PaySdk.getPlacementInfo("pl_gems_big").getProductId());
    }

    @Test
    public void placementInfoComesFromTheConfig() {
        SdkTestSupport.initSdk(server, SdkTestSupport.APP_ID);

        PlacementInfo big = PaySdk.getPlacementInfo("pl_gems_big");
        // Without initIAP, the config's price, currency and name are what the placement reports.
        assertEquals("12.00", big.getProductPrice());
        assertEquals("USD", big.getProductCurrency());
        assertEquals("1200 Gems", big.getProductName());
        assertEquals(3, big.getPlacementShowType());
        assertFalse(big.isCountDownEnable());
        PlacementInfo vip = PaySdk.getPlacementInfo("pl_vip_month");
        assertEquals("4.90", vip.getProductPrice());
        assertEquals("EUR", vip.getProductCurrency());
        assertTrue(vip.isCountDownEnable());
        PlacementInfo empty = PaySdk.getPlacementInfo("pl_empty");
        // pl_empty is a known placement with no product, unlike pl_unknown, which gives null.
        assertNull(empty.getProductId());
        assertNull(PaySdk.getPlacementInfo("pl_unknown"));

        LinkedList<PlacementInfo> page = PaySdk.getPlacementInfos("page_store");
        // Only placements on page_store come back, in the order big, small, vip;
        // pl_gems_small_offer and pl_empty are not among them.
        assertEquals(3, page.size());
        assertEquals("pl_gems_big", page.get(0).getPlacementId());
        assertEquals("pl_gems_small", page.get(1).getPlacementId());
        assertEquals("pl_vip_month", page.get(2).getPlacementId());
        // An unknown page yields an empty list, not null.
        assertTrue(PaySdk.getPlacementInfos("no_such_page").isEmpty());
    }

    @Test
    public void googleConfigReadsTheStringResource() {
        // Runs without initSdk; GoogleConfig reads its app id from the string resource alone.
        assertEquals("", GoogleConfig.get().getAppId());
    }
}
