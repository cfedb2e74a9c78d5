/*
 * Static helpers that read and write LoseOrder rows through the session shared by BaseMgr. Queries
 * clear the session's identity cache first, so rows come from the database rather than from
 * earlier cached entities. Every method catches all exceptions, so a failure shows up only as an
 * empty list, a null result or no change.
 */
package com.ralrilor.app.googlepay.sql.manager;

import com.ralrilor.app.com.ralrilor.app.googlepay.sql.dao.LoseOrderDao;
import com.ralrilor.app.googlepay.sql.dao.LoseOrder;
import com.ralrilor.app.paylibrary.utils.SDKLog;

import java.util.ArrayList;
import java.util.List;

public class LoseOrderMgr extends BaseMgr {
    private static LoseOrderDao getDao() {
        return getDaoSession().getLoseOrderDao();
    }

    /**
     * 查询所有掉单数据
     */
    public static List<LoseOrder> queryAllData() {
        // Starts as an empty list, which is what the caller gets back if the query throws.
        List<LoseOrder> dataList = new ArrayList<>();
        try {
            getDaoSession().clear();
            dataList = getDao().queryBuilder().build().list();
        } catch (Exception e) {

        }
        return dataList;
    }

    public static LoseOrder queryData(String pid) {
        LoseOrder order = null;
        try {
            SDKLog.log("queryData pid:" + pid);
            getDaoSession().clear();
            List<LoseOrder> list = getDao().queryBuilder().where(LoseOrderDao.Properties.PlacementId.eq(pid)).build().list();
            // Takes the first row for the placement id; with no match, get(0) throws and the catch
            // leaves order null.
            order = list.get(0);
        } catch (Exception e) {

        }
        return order;
    }

    public static void insertOrder(LoseOrder loseOrder) {
        try {
            SDKLog.log("insertOrder order:" + loseOrder);
            if (loseOrder != null) {
                getDao().insert(loseOrder);
            }
        } catch (Exception e) {

        }
    }

    public static void deleteOrder(LoseOrder loseOrder) {
        try {
            SDKLog.log("delete order:" + loseOrder);
            // Unlike insert and update there is no null check here, so a null argument reaches the
            // DAO inside the try.
            getDao().delete(loseOrder);
        } catch (Exception e) {

        }
    }

    public static void updateOrder(LoseOrder loseOrder) {
        try {
            SDKLog.log("updateOrder order:" + loseOrder);
            if (loseOrder != null) {
                getDao().update(loseOrder);
            }
        } catch (Exception e) {

        }
    }

}
