package com.selnobex.seagatemedia.businesscommon.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Database helper class. User should call {@linkplain #init(Context, String, int)}
 * first and use {@linkplain #getDefault()} for getting the helper.
 *
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS %s";

    /**
     * default helper initialization flag code
     */
    private static final int DBHELPER_FLAG = 1;

    /**
     * state of class helper initialization
     */
    private static int state = 0;

    /**
     * database helper instance
     */
    private static DBHelper helper = null;

    /**
     * name of transfer table in DB
     */
    public static final String DOWNLOAD_TABLE_NAME = "download_files";

    /**
     * name of transfer table in DB
     */
    public static final String UPLOAD_TABLE_NAME = "upload_files";

    /**
     * name of transfer table in DB for Auto Upload
     */
    public static final String AUTO_UPLOAD_TABLE_NAME = "auto_upload_files";

    /**
     * name of server table in DB
     */
    public static final String SERVER_TABLE_NAME = "server_files";

    /**
     * name of table containing batches
     */
    public static final String BATCH_TABLE_NAME = "batch_files";

    /**
     * default class constructor
     *
     * @param context context
     * @param name name of database
     * @param factory cursor factory
     * @param version database version
     */
    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * static helper initialization method
     *
     * @param context context
     * @param databaseName name of database
     * @param databaseVersion version of database
     */
    public static DBHelper init(Context context, String databaseName,
            int databaseVersion) {
        // Each call replaces the shared helper. The previous instance is not closed here, and
        // stores built afterwards use the new one.
        helper = new DBHelper(context, databaseName, null, databaseVersion);
        state = DBHELPER_FLAG;
        return helper;
    }

    /**
     * return default db helper instance
     *
     * @return {@linkplain SQLiteOpenHelper}
     */
    public static SQLiteOpenHelper getDefault() {
        if (helper == null) {
            // The state check runs only when no helper has been set. After init, the stored
            // instance is returned without checking.
            StateHelper.checkHasState(state, DBHELPER_FLAG);
        }
        return helper;
    }

    /**
     * checks object initialization state
     *
     * @return true if db helper is initialized
     */
    public static boolean isInitialized() {
        // True only after init has set both the flag and the helper.
        return StateHelper.hasState(state, DBHELPER_FLAG) && (helper != null);
    }

    /**
     * implementation of {@linkplain SQLiteOpenHelper#onCreate(SQLiteDatabase)}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // do nothing. Tables are created by the PersistentStore classes
    }

    /**
     * implementation of
     * {@linkplain SQLiteOpenHelper#onUpgrade(SQLiteDatabase, int, int)}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppLogger.getInstance().logMessage(Level.INFO,
                    "INFO: upgrading DB from version " + oldVersion
                    + " to version " + newVersion);
            // Drop older table if existed
            if (newVersion > oldVersion) {
                // Upgrading discards every row in the five tables. onCreate does nothing, so the
                // tables come back only when each store's init runs CREATE TABLE IF NOT EXISTS
                // again.
                dropTables(db);
                // Create tables again
                onCreate(db);
            }
    }

    /**
     * drops all tables
     *
     * @param db database
     */
    public void dropTables(SQLiteDatabase db) {
        // With a null argument the helper opens its own writable database. Inside onUpgrade the
        // given database has to be passed instead, since reopening from there is not allowed.
        if (db == null) {
            db = getWritableDatabase();
        }
        // Only these five names are dropped; tables made by createFirstRunningTable stay.
        db.execSQL(String.format(DROP_TABLE, DOWNLOAD_TABLE_NAME));
        db.execSQL(String.format(DROP_TABLE, SERVER_TABLE_NAME));
        db.execSQL(String.format(DROP_TABLE, UPLOAD_TABLE_NAME));
        db.execSQL(String.format(DROP_TABLE, AUTO_UPLOAD_TABLE_NAME));
        db.execSQL(String.format(DROP_TABLE, BATCH_TABLE_NAME));

    }

    /**
     * Statement indices are 1-based. A null value binds SQL NULL, which bindLong cannot express.
     */
    public static void bindNullableInteger(SQLiteStatement statement,
            int i, Integer value) {
        if(value == null) {
            statement.bindNull(i);
        } else {
            statement.bindLong(i, value);
        }
    }

    public static void bindNullableLong(SQLiteStatement statement,
            int i, Long value) {
        if(value == null) {
            statement.bindNull(i);
        } else {
            statement.bindLong(i, value);
        }
    }

    public static void bindNullableString(SQLiteStatement statement,
            int i, String value) {
        if(value == null) {
            statement.bindNull(i);
        } else {
            statement.bindString(i, value);
        }
    }

    public static void bindNullableBlob(SQLiteStatement statement,
            int i, byte[] value) {
        if(value == null) {
            statement.bindNull(i);
        } else {
            statement.bindBlob(i, value);
        }
    }

    /**
     * Cursor indices are 0-based. isNull is checked first because getInt returns 0 for a NULL
     * column, which would hide the difference between null and 0.
     */
    public static Integer getNullableInteger(Cursor c, int i) {
        if(c.isNull(i)) {
            return null;
        } else {
            return c.getInt(i);
        }
    }

    public static Long getNullableLong(Cursor c, int i) {
        if(c.isNull(i)) {
            return null;
        } else {
            return c.getLong(i);
        }
    }

    public static String getNullableString(Cursor c, int i) {
        if(c.isNull(i)) {
            return null;
        } else {
            return c.getString(i);
        }
    }

    public static byte[] getNullableBlob(Cursor c, int i) {
        if(c.isNull(i)) {
            return null;
        } else {
            return c.getBlob(i);
        }
    }

    /**
     * Returns false for a null name or a closed database. The name is bound as a parameter, not
     * spliced into the SQL.
     */
    public static boolean isTableExists(String tableName) {

        if (tableName == null || getDefault() == null
                || !getDefault().getReadableDatabase().isOpen()) {
            return false;
        }
        Cursor cursor = getDefault().getReadableDatabase()
                .rawQuery(
                        "SELECT COUNT(*) FROM sqlite_master WHERE type = ?"
                                + " AND name = ?",
                        new String[] { "table", tableName });
        if (!cursor.moveToFirst()) {
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * The name is concatenated into the statement and there is no IF NOT EXISTS, so this throws
     * when the table already exists. Check with isTableExists first.
     */
    public static void createFirstRunningTable(String tableName) {

        String createQuery = "CREATE TABLE " + tableName +
                "(id INTEGER PRIMARY KEY )";

        getDefault().getWritableDatabase().execSQL(createQuery);
    }
}
