/*
 * Maps UploadFile objects to rows of the upload_files table for the PersistentStore base, using
 * the default DBHelper database. The row id assigned at insert is kept in the UploadFile's parent
 * id, and getIdentityFilter uses it to address the row.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;

/**
 * <p>An Android database abstraction for UploadFile objects.</p>
 */
public class UploadFilePersistentStore extends PersistentStore<UploadFile> {

    private static final String TABLE_NAME = "upload_files";

    private Column[] columns;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        if (columns == null) {
            columns =
                    new Column[]{new Column("server_id", "TEXT"),
                            new Column("id", "INTEGER", "PRIMARY KEY", "AUTOINCREMENT"),
                            new Column("local_path", "TEXT"), new Column("size_uploaded", "INTEGER"),
                            new Column("state", "TEXT"), new Column("auto_upload", "TEXT")};
        }

        return columns;
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return DBHelper.getDefault();
    }

    @Override
    protected String getIdentityFilter(UploadFile s) {
        // A parent id of 7 gives (id = 7), with the value inserted unquoted.
        return "(id = " + s.getParentId() + ")";
    }

    @Override
    protected void fill(UploadFile uploadFile, SQLiteStatement stmt) {
        stmt.bindString(1, uploadFile.getServerId());
        stmt.bindString(2, uploadFile.getLocalPath());
        stmt.bindLong(3, uploadFile.getOffset());
        // State and the queued flag are stored as text: the state through toString and the flag as
        // "true" or "false". read turns them back with TransferState.valueOf and Boolean.valueOf,
        // and the latter yields false for any text other than "true".
        stmt.bindString(4, uploadFile.getState().toString());
        stmt.bindString(5, String.valueOf(uploadFile.isQueued()));
    }

    @Override
    protected UploadFile read(Cursor c) {
        // The constructor takes the server id and local path from cursor indices 0 and 2. Index 1,
        // the id column, is read into parent id.
        UploadFile file = new UploadFile(c.getString(0), c.getString(2));
        file.setParentId(c.getLong(1));
        file.setOffset(c.getLong(3));
        file.setState(TransferControl.TransferState.valueOf(c.getString(4)));
        file.setQueued(Boolean.valueOf(c.getString(5)));
        return file;
    }

    @Override
    protected void beforeInsert(UploadFile uploadFile, SQLiteDatabase sqLiteDatabase) {
        // do nothing
    }

    @Override
    protected void afterInsert(UploadFile uploadFile, SQLiteDatabase sqLiteDatabase) {
        // Keeping the new row id in parent id is what lets getIdentityFilter find this row later.
        uploadFile.setParentId(getLastInsertedId(sqLiteDatabase));
    }
}
