/*
 * Defines column names and CREATE TABLE text for a downloads table and an uploads table, both
 * keyed by a text uuid primary key. It also builds SELECT, REPLACE INTO, UPDATE and DELETE
 * statement strings from a table name and a column array. The private statement constants are
 * built once during class initialization from the column arrays, so the order of each array fixes
 * the order of its bind arguments.
 */
package com.selnobex.seagatemedia.businesscommon.store;

/**
 * Table definitions and SQL statement builders for the uploads and downloads tables.
 */
public class PhoenixDBManager {
    //###########
    // Downloads
    // ##########
    /**
     * Downloads Table
     */
    public static final String DOWNLOADS_TABLE = "downloads";

    // Table Columns names
    public static final String KEY_UUID = "uuid";
    /**
     * serverId, sourcePath, destinationPath and transferState appear in both tables, while
     * thumbnailPath is used only by downloads.
     */
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_SOURCE_PATH = "sourcePath";
    public static final String KEY_DESTINATION_PATH = "destinationPath";
    public static final String KEY_TRANSFER_STATE = "transferState";
    public static final String KEY_THUMBNAIL_PATH = "thumbnailPath";

    // Downloads table create statement
    static final String DOWNLOADS_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + DOWNLOADS_TABLE + " ("
                    + KEY_UUID + " TEXT NOT NULL, "
                    + KEY_SERVER_ID + " TEXT, "
                    + KEY_SOURCE_PATH + " TEXT, "
                    + KEY_DESTINATION_PATH + " TEXT, "
                    + KEY_THUMBNAIL_PATH + " TEXT, "
                    + KEY_TRANSFER_STATE + " INTEGER, "
                    + "PRIMARY KEY (" + KEY_UUID + "))";

    // Downloads table columns
    public static String[] DOWNLOADS_COLUMN_NAMES = {KEY_UUID, KEY_SERVER_ID, KEY_SOURCE_PATH,
            KEY_DESTINATION_PATH, KEY_THUMBNAIL_PATH, KEY_TRANSFER_STATE};

    // ###########
    // Uploads
    // ###########
    /**
     * Uploads Table
     */
    public static final String UPLOADS_TABLE = "uploads";

    /**
     * File hash representing the source path
     */
    public static final String KEY_FILE_HASH = "fileHash";

    /**
     * File size of the source file
     */
    public static final String KEY_FILE_SIZE = "fileSize";

    /**
     * Uploads table create statement
     */
    static final String UPLOADS_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + UPLOADS_TABLE + " ("
                    + KEY_UUID + " TEXT NOT NULL, "
                    + KEY_SERVER_ID + " TEXT, "
                    + KEY_SOURCE_PATH + " TEXT, "
                    + KEY_DESTINATION_PATH + " TEXT, "
                    + KEY_FILE_HASH + " BLOB NOT NULL, "
                    + KEY_TRANSFER_STATE + " INTEGER, "
                    + "PRIMARY KEY (" + KEY_UUID + "))";

    // Uploads table columns
    public static String[] UPLOADS_COLUMN_NAMES = {KEY_UUID, KEY_SERVER_ID, KEY_SOURCE_PATH,
            KEY_DESTINATION_PATH, KEY_FILE_HASH, KEY_TRANSFER_STATE};

    // ####################
    // SQL Statements
    // ####################

    /**
     * Returns a {@code SELECT} statement for all given columns of the table.
     */
    static String createSelectStatement(String tablename, String[] tableColumns) {
        // Columns are joined with a comma and a space, with none after the last one, so downloads
        // with {uuid, serverId} gives SELECT uuid, serverId FROM downloads; an empty array leaves
        // nothing between SELECT and FROM.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ");
        for (int i = 0; i < tableColumns.length; i++) {
            sb.append(tableColumns[i]);
            if (i != tableColumns.length - 1) {
                sb.append(", ");
            }
        }
        sb.append(" FROM ").append(tablename);
        return sb.toString();
    }

    /**
     * Returns a {@code REPLACE INTO} statement with one bind argument per given column.
     */
    static String createInsertStatement(String tablename, String[] tableColumns) {
        // Two buffers grow in step, one naming each column and one adding a ? per column, so
        // {uuid, serverId, sourcePath} gives REPLACE  INTO t (uuid,serverId,sourcePath) VALUES
        // (?,?,? ) and bind index i+1 carries tableColumns[i]. In SQLite, REPLACE first removes
        // any existing row with the same uuid primary key and then inserts.
        StringBuffer columnNames = new StringBuffer();
        StringBuffer bindArguments = new StringBuffer();

        columnNames.append("REPLACE ");
        columnNames.append(" INTO ");
        columnNames.append(tablename + " (");
        for (int i = 0; i < tableColumns.length; i++) {
            columnNames.append(tableColumns[i]);
            bindArguments.append("?");
            if (i != tableColumns.length - 1) {
                columnNames.append(",");
                bindArguments.append(",");
            }
        }
        columnNames.append(") VALUES (");
        columnNames.append(bindArguments + " )");

        return columnNames.toString();
    }

    /**
     * Returns an {@code UPDATE} statement with one bind argument per given column.
     */
    static String createUpdateStatement(String tablename, String[] tableColumns) {
        // Each column becomes col = ?, joined by a comma and a space, so {uuid, serverId} gives
        // UPDATE t SET uuid = ?, serverId = ? and bind index i+1 carries tableColumns[i]. The
        // string ends after the last assignment.
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE ");
        sb.append(tablename);
        sb.append(" SET ");
        for (int i = 0; i < tableColumns.length; i++) {
            sb.append(tableColumns[i]);
            sb.append(" = ?");
            if (i != tableColumns.length - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Select, insert, update and delete statements for Uploads table
     */
    private static final String UPLOADS_SELECT_STATEMENT =
            createSelectStatement(UPLOADS_TABLE, UPLOADS_COLUMN_NAMES);
    /**
     * Static fields initialize in textual order, so these calls rely on the column arrays being
     * declared above them; an array moved below would still be null here. Later changes to the
     * public, non-final arrays leave this already built text unchanged.
     */
    private static final String UPLOADS_INSERT_STATEMENT =
            createInsertStatement(UPLOADS_TABLE, UPLOADS_COLUMN_NAMES);
    private static final String UPLOADS_UPDATE_STATEMENT =
            createUpdateStatement(UPLOADS_TABLE, UPLOADS_COLUMN_NAMES);
    private static final String UPLOADS_DELETE_STATEMENT =
            createDeleteStatement(UPLOADS_TABLE);

    /**
     * Select, insert, update and delete statements for Downloads table
     */
    private static final String DOWNLOADS_SELECT_STATEMENT =
            createSelectStatement(DOWNLOADS_TABLE, DOWNLOADS_COLUMN_NAMES);
    private static final String DOWNLOADS_INSERT_STATEMENT =
            createInsertStatement(DOWNLOADS_TABLE, DOWNLOADS_COLUMN_NAMES);
    private static final String DOWNLOADS_UPDATE_STATEMENT =
            createUpdateStatement(DOWNLOADS_TABLE, DOWNLOADS_COLUMN_NAMES);
    /**
     * A static initializer may call a static method declared further down, unlike reading a static
     * field declared further down.
     */
    private static final String DOWNLOADS_DELETE_STATEMENT =
            createDeleteStatement(DOWNLOADS_TABLE);

    /**
     * Produces DELETE  FROM tablename with no condition, so running it as is removes every row of
     * the table.
     */
    static String createDeleteStatement(String tablename) {
        StringBuffer sb = new StringBuffer();
        sb.append("DELETE ");
        sb.append(" FROM ").append(tablename);
        return sb.toString();
    }
}
