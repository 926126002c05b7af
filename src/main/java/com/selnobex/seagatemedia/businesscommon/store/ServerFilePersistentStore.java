/*
 * Maps FileInfo objects to rows of the server_files table for the PersistentStore base, using the
 * default DBHelper database. It supplies the column layout, binds a FileInfo's fields into a
 * statement in fill, and rebuilds a FileInfo from a cursor row in read. After each insert, the
 * value from getLastInsertedId is written into the FileInfo's size. getIdentityFilter then uses
 * that size to match the row by id.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.seagatemedia.businesscommon.FileInfo;

/**
 * <p>Persists server file entries in the server_files table.</p>
 */
class ServerFilePersistentStore extends PersistentStore<FileInfo> {

    private static final String TABLE_NAME = "server_files";

    private Column[] columns;

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected Column[] getColumns() {
        // The array is built on the first call and reused afterwards. Because id is an
        // autoincrementing integer primary key, the database assigns its value.
        if (columns == null) {
            columns =
                    new Column[]{new Column("server_id", "TEXT"),
                            new Column("id", "INTEGER", "PRIMARY KEY", "AUTOINCREMENT"),
                            new Column("type", "INTEGER"), new Column("download_state", "INTEGER"),
                            new Column("url", "TEXT"), new Column("name", "TEXT"),
                            new Column("size", "INTEGER"), new Column("thumb_url", "TEXT"),
                            new Column("artist", "TEXT"), new Column("album", "TEXT"),
                            new Column("title", "TEXT"), new Column("item_count", "INTEGER")};
        }

        return columns;
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return DBHelper.getDefault();
    }

    @Override
    protected String getIdentityFilter(FileInfo s) {
        // The size value goes into the filter unquoted, so a size of 42 gives (id = 42). It
        // addresses a row only once afterInsert or read has set size from the row id.
        return "(id = " + s.getSize() + ")";
    }

    @Override
    protected void fill(FileInfo fileInfo, SQLiteStatement stmt) {
        // Bind indices start at 1. Positions 6 to 11 go through DBHelper's nullable binders, while
        // positions 1 to 5 are bound directly.
        stmt.bindString(1, fileInfo.getName());
        stmt.bindLong(2, fileInfo.getType().getCode());
        stmt.bindLong(3, fileInfo.getState().getCode());
        stmt.bindString(4, fileInfo.getId());
        stmt.bindString(5, fileInfo.getPath());
        DBHelper.bindNullableLong(stmt, 6, fileInfo.getModifiedTime());

        DBHelper.bindNullableString(stmt, 7, fileInfo.getHash());
        DBHelper.bindNullableString(stmt, 8, fileInfo.getUrl());
        DBHelper.bindNullableString(stmt, 9, fileInfo.getParentId());
        DBHelper.bindNullableString(stmt, 10, fileInfo.getLocalPath());
        DBHelper.bindNullableInteger(stmt, 11, fileInfo.getPriority());

    }

    @Override
    protected FileInfo read(Cursor c) {
        // Cursor indices start at 0. Index 1 is read as a long into size, which is where
        // getIdentityFilter expects the row id.
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(c.getString(0));
        fileInfo.setSize(c.getLong(1));
        fileInfo.setType(FileInfo.FileType.fromCode(c.getInt(2)));
        fileInfo.setState(FileInfo.DownloadState.fromCode(c.getInt(3)));
        fileInfo.setId(c.getString(4));
        fileInfo.setPath(c.getString(5));
        fileInfo.setModifiedTime(DBHelper.getNullableLong(c, 6));
        fileInfo.setHash(DBHelper.getNullableString(c, 7));
        fileInfo.setUrl(DBHelper.getNullableString(c, 8));
        fileInfo.setParentId(DBHelper.getNullableString(c, 9));
        fileInfo.setLocalPath(DBHelper.getNullableString(c, 10));
        fileInfo.setPriority(DBHelper.getNullableInteger(c, 11));
        return fileInfo;
    }

    @Override
    protected void beforeInsert(FileInfo fileInfo, SQLiteDatabase sqLiteDatabase) {
        // do nothing
    }

    @Override
    protected void afterInsert(FileInfo fileInfo, SQLiteDatabase sqLiteDatabase) {
        // Storing the new id in size lets getIdentityFilter address the row that was just
        // inserted.
        fileInfo.setSize(getLastInsertedId(sqLiteDatabase));
    }
}
