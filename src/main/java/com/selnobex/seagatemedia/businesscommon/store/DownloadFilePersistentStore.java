/*
 * Maps DownloadFile objects onto the download_files table for the generic PersistentStore. The
 * column list drives the SQL the base class builds, fill binds fields into insert and update
 * statements by position, and read rebuilds an object from a selected row. Constructing the store
 * creates the table through DBHelper.getDefault(), so that helper must be set up first.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;

class DownloadFilePersistentStore extends PersistentStore<DownloadFile> {

    private static final String TABLE_NAME = "download_files";
    private Column[] columns;

    /**
     * Built lazily because the base constructor calls this before this class's body runs. The
     * order here fixes the column order of every generated query.
     */
    @Override
    protected Column[] getColumns() {
        if (columns == null) {
            columns = new Column[] { new Column("server_id", "TEXT"),
                    new Column("id", "INTEGER", "PRIMARY KEY", "AUTOINCREMENT"),
                    new Column("url", "TEXT"), new Column("relative_url", "TEXT"),
                    new Column("local_path", "TEXT"), new Column("size", "INTEGER"),
                    new Column("transferred_size", "INTEGER"),
                    new Column("state", "TEXT"), new Column("paused_by_error", "TEXT"),
                    new Column("wan_transfer", "TEXT"), new Column("name", "TEXT"),
                    new Column("type", "TEXT"), new Column("outgoing_share_id", "INTEGER"),
                    new Column("incoming_share_id", "INTEGER") };
        }
        return columns;
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return DBHelper.getDefault();
    }

    @Override
    protected String getIdentityFilter(DownloadFile e) {
        return "(id = " + e.getId() + ")";
    }

    /**
     * Indexes are 1-based and skip the autoincrement id: 1 is server_id, 2 is url, and so on up to
     * 13 for incoming_share_id. bindString rejects null, so only the fields bound through the
     * DBHelper helpers may be null.
     */
    @Override
    protected void fill(DownloadFile e, SQLiteStatement st) {
        st.bindString(1, e.getServerId());
        st.bindString(2, e.getUrl());
        st.bindString(3, e.getRelativeUrl());
        st.bindString(4, e.getLocalPath());
        DBHelper.bindNullableLong(st, 5, e.getSize());
        DBHelper.bindNullableLong(st, 6, e.getOffset());
        st.bindString(7, e.getState().toString());
        st.bindString(8, String.valueOf(e.isResumable()));
        st.bindString(9, String.valueOf(e.isWanTransfer()));
        st.bindString(10, e.getName());
        st.bindString(11, e.getType());

        DBHelper.bindNullableInteger(st, 12, e.getErrorCode());
        DBHelper.bindNullableInteger(st, 13, e.getIncomingShareId());
    }

    /**
     * Cursor indexes are 0-based and include id, so they run one ahead of fill's: id is 1 and url
     * is 2. Booleans come back from the stored "true"/"false" text.
     */
    @Override
    protected DownloadFile read(Cursor c) {
        DownloadFile e = new DownloadFile();
        e.setServerId(c.getString(0));
        e.setId(c.getLong(1));
        e.setUrl(c.getString(2));
        e.setRelativeUrl(c.getString(3));
        e.setLocalPath(c.getString(4));
        e.setSize(DBHelper.getNullableLong(c, 5));
        e.setTransferredSize(DBHelper.getNullableLong(c, 6));
        e.setState(TransferControl.TransferState.valueOf(c.getString(7)));
        e.setPausedByError(Boolean.valueOf(c.getString(8)));
        e.setWanTransfer(Boolean.valueOf(c.getString(9)));
        e.setName(c.getString(10));
        e.setType(c.getString(11));

        e.setErrorCode(DBHelper.getNullableInteger(c, 12));
        e.setIncomingShareId(DBHelper.getNullableInteger(c, 13));
        return e;
    }

    /**
     * id is left out of the insert, so the generated id is read back on the same connection right
     * after the insert.
     */
    @Override
    protected void afterInsert(DownloadFile e, SQLiteDatabase database) {
        e.setId(PersistentStore.getLastInsertedId(database));
    }

    @Override
    protected void beforeInsert(DownloadFile e, SQLiteDatabase database) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}
