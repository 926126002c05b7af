/*
 * Keeps a per-account SQLite table, instant_upload, of RemoteTarget records keyed by file path. It
 * supports insert-or-replace, deletes by type, path or all fields, and queries by file type. The
 * SELECT, INSERT and DELETE statements are built once from COLUMNS. bindEntry and readEntry depend
 * on that same column order to map RemoteTarget's name, type, url and path to filePath, fileType,
 * albumId and source. The private DatabaseHelper creates the table and handles version changes,
 * and the public methods get the writable database from it.
 */
package com.selnobex.autoupload.permission;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.autoupload.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

//Database Definition
public class InstantUploadDatabase
{
    static final private String logTag = "e";
    /**
     * The order matters, because bindEntry binds positions 1-4 and readEntry reads indexes 0-3 in
     * this order. It sits above the SQL fields because static fields initialize in textual order,
     * so the builders see the filled array.
     */
    static final private String COLUMNS[] = {"filePath", "fileType", "albumId", "source",};
    /**
     * Built at class load. Select yields "SELECT filePath, fileType, albumId, source FROM
     * instant_upload", and insert yields "INSERT INTO instant_upload(filePath, fileType, albumId,
     * source) VALUES(?, ?, ?, ?)".
     */
    public static final String selectSql = buildSelectSql("instant_upload", COLUMNS);
    public static final String insertSql = buildInsertSql("instant_upload", COLUMNS);
    /**
     * Has no WHERE clause. The delete helpers append their own filter, while deleteAll uses it
     * bare to empty the table.
     */
    public static final String deleteSql = buildDeleteSql("instant_upload");
    private DatabaseHelper dbHelper;

    /**
     * A non-static inner class, so dropTables can fall back to the outer dbHelper.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.log("INFO", logTag, "onCreate", "create tables begin");
            // filePath is the primary key, so each path has at most one row, which is why
            // upsertEntry deletes by path before inserting.
            String createTableSql = "CREATE TABLE IF NOT EXISTS instant_upload (" +
                 "filePath TEXT PRIMARY KEY, " +
                 "fileType TEXT, " +
                 "albumId TEXT, " +
                 "source TEXT)";
            db.execSQL(createTableSql);

            Logger.log("INFO", logTag, "onCreate", "create tables end");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("INFO", logTag, "onUpgrade",
                    "upgrading DB from version " + oldVersion + ". to version " + newVersion + ".");
            if (newVersion > oldVersion) {
                db.beginTransaction();
                boolean ok = true;
                while ((oldVersion < newVersion) &&
                       ok) {
                    oldVersion++;
                    switch (oldVersion) {
                    case 2:
                        ok = upgradeToVersion2(db);
                        break;
                    default:
                    }
                }
                if (ok) {
                    db.setTransactionSuccessful();
                }
                db.endTransaction();
            } else {
                dropTables(db);
                onCreate(db);
            }
        }

        public void dropTables(SQLiteDatabase db) {
            Logger.log("INFO", logTag, "dropTables", "begin");
            // A null argument falls back to the writable database from dbHelper.
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            String deleteTableSql= "DROP TABLE IF EXISTS %s";
            db.execSQL(String.format(deleteTableSql,
                                     "instant_upload"));
            Logger.log("INFO", logTag, "dropTables", "end");
        }

        /**
         * Reports an SQLException as false, which stops onUpgrade's loop and leaves its
         * transaction unmarked.
         */
        private boolean upgradeToVersion2(SQLiteDatabase db) {
            Logger.log("INFO", logTag, "upgradeToVersion2", "");
            boolean ok = true;
            try {
                applyVersion2Changes(db);
            } catch (SQLException e) {
                Logger.log("ERROR", logTag, "upgradeToVersion2", e);
                ok = false;
            }
            return ok;
        }

        private void applyVersion2Changes(SQLiteDatabase db) {
            // No schema changes for version 2.
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.log("INFO", logTag, "onDowngrade",
                       "downgrading DB from version " + oldVersion + ". to version " + newVersion + ".");
            try {
                dropTables(db);
                onCreate(db);
            } catch (SQLException e) {
                Logger.log("ERROR", logTag, "onDowngrade(): downgrading DB from version " + oldVersion + ". to version " + newVersion, e);
            }
        }
    }
    public InstantUploadDatabase(Context context, String accountName) {
        // One database file per account, named "au_db_" plus the account name, opened at schema
        // version 1 with the default cursor factory.
        this.dbHelper = new DatabaseHelper(context, "au_db_" + accountName, null, 1);
    }

    public void close() {
        dbHelper.close();
    }

    public void clearAll() {
        deleteAll(dbHelper.getWritableDatabase());
    }

    public void clearImages() {
        deleteImages(dbHelper.getWritableDatabase());
    }

    public void clearVideos() {
        deleteVideos(dbHelper.getWritableDatabase());
    }

    public void removeEntry(RemoteTarget entry) {
        deleteMatching(entry, dbHelper.getWritableDatabase());
    }

    public void removeFilePath(String path) {
        deleteByPath(path, dbHelper.getWritableDatabase());
    }

    private void deleteAll(SQLiteDatabase db) {
        // Does nothing when the database is null or closed.
        if (db != null && db.isOpen()) {
            SQLiteStatement statement;
            statement = db.compileStatement(InstantUploadDatabase.deleteSql);
            statement.execute();
            statement.close();
        }
    }

    /**
     * fileType is matched exactly against "image", and deleteVideos does the same with "video".
     */
    private void deleteImages(SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement(InstantUploadDatabase.deleteSql +
                                        " WHERE (fileType = ?)");
        statement.bindString(1, "image");
        statement.execute();
        statement.close();
    }

    private void deleteVideos(SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement(InstantUploadDatabase.deleteSql +
                                        " WHERE (fileType = ?)");
        statement.bindString(1, "video");
        statement.execute();
        statement.close();
    }

    private void deleteByPath(String path, SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement(InstantUploadDatabase.deleteSql +
                                        " WHERE (filePath = ?)");
        statement.bindString(1, path);
        statement.execute();
        statement.close();
    }

    /**
     * Matches all three columns with the same field-to-column mapping as bindEntry. bindString
     * rejects a null value with IllegalArgumentException.
     */
    private void deleteMatching(RemoteTarget entry, SQLiteDatabase db) {
        SQLiteStatement statement;
        statement = db.compileStatement(InstantUploadDatabase.deleteSql +
                                        " WHERE (filePath = ?) AND (albumId = ?) AND (source = ?)");
        statement.bindString(1, entry.getRemoteName());
        statement.bindString(2, entry.getRemoteUrl());
        statement.bindString(3, entry.getRemotePath());
        statement.execute();
        statement.close();
    }

    public void storeEntry(RemoteTarget entry) {
        upsertEntry(entry, dbHelper.getWritableDatabase());
    }
    
    /* deletes a matching row before inserting the entry */
    public void upsertEntry(RemoteTarget entry, SQLiteDatabase db) {
        Logger.log("INFO", logTag, "storeInstantUploadFilePath", "storeInstantUploadFilePath: " + 
                   entry.getRemoteName());

        deleteByPath(entry.getRemoteName(), db);
        SQLiteStatement statement;
        statement = db.compileStatement(InstantUploadDatabase.insertSql);
        bindEntry(statement, entry);
        statement.execute();
        statement.close();
    }

    /**
     * Positions are 1-based and follow COLUMNS, so remoteUrl goes to albumId and remotePath to
     * source.
     */
    private void bindEntry(SQLiteStatement statement, RemoteTarget inDataItem) {
        int idx = 0;
        statement.bindString(idx + 1, inDataItem.getRemoteName());
        statement.bindString(idx + 2, inDataItem.getRemoteType());
        statement.bindString(idx + 3, inDataItem.getRemoteUrl());
        statement.bindString(idx + 4, inDataItem.getRemotePath());
    }
    
    public Collection<? extends RemoteTarget> getEntriesByType(String type) {
        // String.valueOf turns a null type into the text "null", which then matches only rows
        // whose fileType is that text.
        return queryEntries(" WHERE fileType=?", new String[]{String.valueOf(type)});
    }

    /**
     * whereClause is appended straight onto selectSql, so it must begin with a space. Returns an
     * empty list when no row matches, and the cursor is closed even if reading throws.
     */
    private List<RemoteTarget> queryEntries(String whereClause, String[] whereArgs) {
         List<RemoteTarget> entries = new ArrayList();
        Cursor cursor = dbHelper.getWritableDatabase().
                rawQuery(InstantUploadDatabase.selectSql + whereClause, whereArgs);
        try {
            while (cursor.moveToNext()) {
                entries.add(readEntry(cursor));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /**
     * Reads by position, so it depends on selectSql listing the columns in COLUMNS order.
     */
    private RemoteTarget readEntry(Cursor inCursor) {
        RemoteTarget item = new RemoteTarget();
        int idx = 0;
        item.setRemoteName(inCursor.getString(idx));
        ++idx;
        item.setRemoteType(inCursor.getString(idx));
        ++idx;
        item.setRemoteUrl(inCursor.getString(idx));
        ++idx;
        item.setRemotePath(inCursor.getString(idx));

        return item;
    }

    /**
     * Joins the names with ", " and leaves no trailing separator.
     */
    private static String buildSelectSql(String name, String[] columns) {
        String cols = "";
        for (int i = 0; i < columns.length; i++) {
            String separator = (i == columns.length - 1) ? "" : ", ";
            cols += columns[i] + separator;
        }
        return "SELECT " + cols + " FROM " + name;
    }

    /**
     * Adds one "?" per column, so values bind by position, and the last column closes both lists
     * with ")".
     */
    private static String buildInsertSql(String name, String[] columns) {
        String cols = "(";
        String vals = "(";
        for (int i = 0; i < columns.length; i++) {
            String separator = (i == columns.length - 1) ? ")" : ", ";
            cols += columns[i] + separator;
            vals += "?" + separator;
        }
        return "INSERT INTO " + name + cols + " VALUES" + vals;
    }

    private static String buildDeleteSql(String name) {
        return "DELETE FROM " + name;
    }
}
