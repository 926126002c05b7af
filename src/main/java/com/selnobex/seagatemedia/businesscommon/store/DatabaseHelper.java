/*
 * Keeps the ORMLite-managed fwUpgrade.db database that holds the FwFile table, and hands out one
 * cached DAO for it. The table is built when the database is first created and is dropped and
 * rebuilt on an upgrade, so stored rows do not survive a version change. SQL errors in either step
 * are logged rather than thrown.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selnobex.seagatemedia.log.AppLogger;

import java.sql.SQLException;
import java.util.logging.Level;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "fwUpgrade.db";

    private RuntimeExceptionDao<FwFile, Integer> fwFileDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            AppLogger.getInstance().logMessage(Level.INFO, "FW File table created");
            TableUtils.createTable(connectionSource, FwFile.class);
        } catch (SQLException e) {
            AppLogger.getInstance().logWithThrowable(Level.SEVERE, "Can't create database", e);
        }
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION. Passing true to dropTable keeps
     * a missing table from being an error, and onCreate then recreates the table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldDbVersion, int newDbVersion) {
        try {
            TableUtils.dropTable(connectionSource, FwFile.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            AppLogger.getInstance().logWithThrowable(Level.SEVERE, "Can't drop databases", e);
        }
    }

    /**
     * The DAO is looked up once and reused; close() clears it, so the first call after closing
     * fetches a fresh one.
     */
    public RuntimeExceptionDao<FwFile, Integer> getFwFileDao() {
        if (fwFileDao == null) {
            fwFileDao = getRuntimeExceptionDao(FwFile.class);
        }
        return fwFileDao;
    }

    @Override
    public void close() {
        super.close();
        fwFileDao = null;
    }

}
