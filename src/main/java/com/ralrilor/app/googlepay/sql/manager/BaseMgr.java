/*
 * Lazily opens one shared greenDAO database named googlepay.db and keeps a single DaoMaster and
 * DaoSession in static fields, so every manager subclass works on the same session. getDaoSession
 * builds the master on first use. closeDataBase closes the helper and clears the session, after
 * which the next getDaoSession call reopens both.
 */
package com.ralrilor.app.googlepay.sql.manager;

import com.ralrilor.app.com.ralrilor.app.googlepay.sql.dao.DaoMaster;
import com.ralrilor.app.com.ralrilor.app.googlepay.sql.dao.DaoSession;
import com.ralrilor.app.googlepay.sql.GreenDaoOpenHelper;

import org.greenrobot.greendao.query.QueryBuilder;

public class BaseMgr {
    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;
    private static GreenDaoOpenHelper mHelper;
    private static final String DB_NAME = "googlepay.db";

    public static DaoMaster getDaoMaster() {
        if (null == mDaoMaster) {
            mHelper = new GreenDaoOpenHelper(DB_NAME, null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    /**
     * Synchronized so concurrent first callers get one session; on first use it goes through
     * getDaoMaster, which creates the helper and opens a writable database.
     */
    public static synchronized DaoSession getDaoSession() {
        if (null == mDaoSession) {
            mDaoSession = getDaoMaster().newSession();
        }
        return mDaoSession;
    }

    public void setDebug(boolean flag) {
        // These are static greenDAO flags, so the change affects SQL and bound-value logging for
        // every query builder in the process, not just this manager.
        QueryBuilder.LOG_SQL = flag;
        QueryBuilder.LOG_VALUES = flag;

    }

    /**
     * Closes the helper and drops the cached master and session, so the next use opens the database
     * again.
     */
    public void closeDataBase() {
        closeHelper();
        closeDaoSession();
    }

    private void closeDaoSession() {
        if (null != mDaoSession) {
            mDaoSession.clear();
            mDaoSession = null;
        }
    }

    private void closeHelper() {
        if (null != mHelper) {
            mHelper.close();
            mHelper = null;
            mDaoMaster = null;
        }
    }
}
