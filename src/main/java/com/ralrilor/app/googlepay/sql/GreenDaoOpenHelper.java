/*
 * Opens the greenDAO database through the SDK's context and, when the schema version changes,
 * migrates the stored lost orders rather than only dropping them.
 */
package com.ralrilor.app.googlepay.sql;

import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.ralrilor.app.com.ralrilor.app.googlepay.sql.dao.DaoMaster;
import com.ralrilor.app.com.ralrilor.app.googlepay.sql.dao.LoseOrderDao;
import com.ralrilor.app.paylibrary.PaySdk;

import org.greenrobot.greendao.database.Database;

public class GreenDaoOpenHelper extends DaoMaster.OpenHelper {

    /**
     * PaySdk.getContext() is read during construction, so the SDK must already hold a context when
     * this helper is created.
     */
    public GreenDaoOpenHelper(String name, SQLiteDatabase.CursorFactory factory) {
        super(PaySdk.getContext(), name, factory);
    }


    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Runs whatever the two versions are; the callbacks let MigrationHelper drop and recreate
        // every generated table, and LoseOrderDao is the only DAO named for migration.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, LoseOrderDao.class);
    }
}
