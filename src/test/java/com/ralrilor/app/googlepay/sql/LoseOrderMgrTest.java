/*
 * Exercises LoseOrderMgr's static table of lost orders directly, with the SDK statics reset before
 * each test. Rows are looked up by placement id but updated, deleted and kept unique by service
 * order number, and the table still takes writes after closeDataBase.
 */
package com.ralrilor.app.googlepay.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.googlepay.sql.manager.LoseOrderMgr;
import com.ralrilor.app.paylibrary.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoseOrderMgrTest {

    @Before
    public void setUp() {
        SdkTestSupport.resetSdk();
    }

    /**
     * Builds a row with fixed user, token, "GPA.1" and "{}" fields, so each test varies only
     * placement, order number, purchase data and status.
     */
    private static LoseOrder order(String placementId, String orderNum, String purchaseData, int status) {
        return new LoseOrder(placementId, "user-1", "token-1", purchaseData, 0, "GPA.1", orderNum, "{}", status);
    }

    @Test
    public void rowsAreFoundUpdatedAndDeletedByOrderNumber() {
        LoseOrderMgr.insertOrder(order("p1", "order-1", "", 3));
        LoseOrderMgr.insertOrder(order("p2", "order-2", "", 3));

        assertEquals("order-1", LoseOrderMgr.queryData("p1").getServiceOrderNum());
        assertNull(LoseOrderMgr.queryData("unknown"));

        LoseOrderMgr.updateOrder(order("p1", "order-1", "{\"productId\":\"x\"}", 1));
        LoseOrder updated = LoseOrderMgr.queryData("p1");
        assertEquals(1, updated.getOrderStatus());
        assertEquals("{\"productId\":\"x\"}", updated.getPurchaseData());

        // The placement "ignored" matches no row, yet p1's row goes, because deletion finds the
        // row by order-1; p2's row is the one left.
        LoseOrderMgr.deleteOrder(order("ignored", "order-1", "", 2));
        assertNull(LoseOrderMgr.queryData("p1"));
        assertEquals(1, LoseOrderMgr.queryAllData().size());
    }

    @Test
    public void rowsAreKeptAndWrittenAfterTheDatabaseIsClosed() {
        LoseOrderMgr.insertOrder(order("p1", "order-1", "", 3));
        // Closing through a fresh instance does not stop the later static insert, and both rows
        // are counted.
        new LoseOrderMgr().closeDataBase();
        LoseOrderMgr.insertOrder(order("p2", "order-2", "", 3));

        assertEquals(2, LoseOrderMgr.queryAllData().size());
    }

    @Test
    public void aSecondRowWithTheSameOrderNumberIsRefused() {
        LoseOrderMgr.insertOrder(order("p1", "order-1", "first", 3));
        // The same order-1 under another placement: this insert is dropped and the first row's
        // data stays.
        LoseOrderMgr.insertOrder(order("p2", "order-1", "second", 3));

        assertEquals(1, LoseOrderMgr.queryAllData().size());
        assertEquals("first", LoseOrderMgr.queryAllData().get(0).getPurchaseData());
        assertNull(LoseOrderMgr.queryData("p2"));
    }
}
