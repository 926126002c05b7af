/*
 * Maps each BatchFile to one row of the batch_files table for the generic PersistentStore base.
 * getColumns fixes the schema and column order, fill binds an entity's fields into a prepared
 * statement, and read rebuilds an entity from a cursor row. The four URL lists are kept as text
 * produced by ObjectSerializer, and read turns missing or unreadable text back into empty vectors.
 * After an insert, afterInsert copies the generated row id onto the entity, so getIdentityFilter
 * can address that row in later updates and removals.
 */
package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFile.BatchAction;
import com.selnobex.seagatemedia.businesscommon.TransferControl.TransferState;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The class <code>BatchFilePersistentStore</code>
 * implements the {@link PersistentStore}
 * for persistent operations and helper methods for 
 * {@link BatchFile}.
 */

class BatchFilePersistentStore extends PersistentStore<BatchFile> {
    private static final String TABLE_NAME = "batch_files";
    /**
     * Built on the first getColumns call and reused after that; its order fixes the cursor indices
     * that read uses.
     */
    private Column[] columns;
    
    @Override
    protected Column[] getColumns() {
        if (columns == null) {
            Column[] cols = new Column[]{
                    new Column("server_id", Column.TYPE_TEXT),
                    new Column("id", Column.TYPE_INTEGER, Column.CONSTRAINT_PRIMARY_KEY,
                            Column.CONSTRAINT_AUTOINCREMENT),
                    new Column("batch_action", Column.TYPE_INTEGER),
                    new Column("unique_batch_id", Column.TYPE_INTEGER),
                    new Column("opt_id", Column.TYPE_TEXT),
                    new Column("dest_folder", Column.TYPE_TEXT),
                    new Column("playlist_owner_id", Column.TYPE_TEXT),
                    new Column("version_no", Column.TYPE_INTEGER),
                    new Column("state", Column.TYPE_TEXT),
                    new Column("files", Column.TYPE_TEXT),
                    new Column("folders", Column.TYPE_TEXT),
                    new Column("albums", Column.TYPE_TEXT),
                    new Column("playlists", Column.TYPE_TEXT),
                    new Column("is_directory_rename", Column.TYPE_TEXT)
            };
            columns = cols;
        }
        return columns;
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return DBHelper.getDefault();
    }

    @Override
    protected String getIdentityFilter(BatchFile item) {
        // Where-clause on the autoincrement id, which matches the stored row only once afterInsert
        // has set the id on the entity.
        return "(id = " + item.getId() + ")";
    }

    @Override
    protected void fill(BatchFile entity, SQLiteStatement st) {
        // Bind numbers leave out the id column, so batch_action, third in the schema, binds at 2
        // and is_directory_rename binds at 13.
        st.bindString(1, entity.getServerId());
        DBHelper.bindNullableInteger(st, 2, entity.getBatchAction().getCode());
        DBHelper.bindNullableInteger(st, 3, entity.getUniqueBatchId());
        st.bindString(4, entity.getOptId());
        st.bindString(5, entity.getDestination());
        st.bindString(6, entity.getPlayListOwnerId());
        DBHelper.bindNullableInteger(st, 7, entity.getVersionNo());
        st.bindString(8, entity.getState().toString());
        
        // Empty strings stay as the stored value when serialization throws, and read maps an empty
        // value to an empty vector, so a failed write loses that list rather than the whole row.
        String serializedFiles = "";
        String serializedFolders = "";
        String serializedAlbums = "";
        String serializedPlayLists = "";
        try {
            // Each list is serialized as a Vector, and read casts the deserialized object back to
            // Vector.
            serializedFiles = ObjectSerializer.serialize((Vector) entity.getFileUrls());
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "Error writing serializedFiles", e);
        }

        try {
            serializedFolders = ObjectSerializer.serialize((Vector) entity.getFolderUrls());
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "Error writing serializedFolders", e);
        }

        try {
            serializedAlbums = ObjectSerializer.serialize((Vector) entity.getAlbumUrls());
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "Error writing serializedAlbums", e);
        }

        try {
            serializedPlayLists = ObjectSerializer.serialize((Vector) entity
                    .getPlayListUrls());
        } catch (IOException e) {
            AppLogger.getInstance().log(Level.WARNING, "Error writing serializedPlayLists", e);
        }

        st.bindString(9, serializedFiles);
        st.bindString(10, serializedFolders);
        st.bindString(11, serializedAlbums);
        st.bindString(12, serializedPlayLists);
        // Stored as the text "true" or "false"; read parses it with Boolean.valueOf, which yields
        // false for any other text or null.
        st.bindString(13, String.valueOf(entity.isDirectoryRename()));
    }

    /**
     * Read from table for given cursor
     * and return an object instance
     * {@link BatchFile}.
     * 
     * @param cursor to be read from table
     * @return the object.
     */
    @Override
    protected BatchFile read(Cursor cursor) {
        String serverId = cursor.getString(0);
        // Cursor indices follow the getColumns order, so unlike the bind numbers in fill they
        // include id at index 1 and run from 0 to 13.
        long id = cursor.getLong(1);
        BatchAction action = BatchAction.fromCode(DBHelper.getNullableInteger(cursor, 2));
        BatchFile bf = new BatchFile(serverId, action);
        bf.setId(id);

        bf.setUniqueBatchId(DBHelper.getNullableInteger(cursor, 3));
        bf.setOptId(cursor.getString(4));
        bf.setDestination(cursor.getString(5));
        bf.setPlayListOwnerId(cursor.getString(6));
        bf.setVersionNo(DBHelper.getNullableInteger(cursor, 7));
        // TransferState.valueOf throws if the stored text is not exactly a constant name, for
        // example after a state constant is renamed, so a row with an unknown state cannot be
        // read.
        bf.setState(TransferState.valueOf(cursor.getString(8)));

        String serializedFiles = cursor.getString(9);
        String serializedFolders = cursor.getString(10);
        String serializedAlbums = cursor.getString(11);
        String serializedPlayLists = cursor.getString(12);
        bf.setDirectoryRename(Boolean.valueOf(cursor.getString(13)));

        // For each of the four lists, empty text or a failed deserialize yields a new empty
        // Vector, so read never leaves a list unset; BatchFileStore's orphan check calls size() on
        // all four lists and drops batches whose lists are all empty.
        if (!TextUtils.isEmpty(serializedFiles)) {
            try {
                bf.setFileUrls((Vector) ObjectSerializer
                        .deserialize(serializedFiles));
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Error reading serializedFiles", e);
                bf.setFileUrls(new Vector());
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "No Files found");
            bf.setFileUrls(new Vector());
        }

        if (!TextUtils.isEmpty(serializedFolders)) {
            try {
                bf.setFolderUrls((Vector) ObjectSerializer
                        .deserialize(serializedFolders));
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Error reading serializedFolders", e);
                bf.setFolderUrls(new Vector());
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "No Folders found");
            bf.setFolderUrls(new Vector());
        }

        if (!TextUtils.isEmpty(serializedAlbums)) {
            try {
                bf.setAlbumUrls((Vector) ObjectSerializer.deserialize(serializedAlbums));
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Error reading serializedAlbums", e);
                bf.setAlbumUrls(new Vector());
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "No Albums found");
            bf.setAlbumUrls(new Vector());
        }

        if (!TextUtils.isEmpty(serializedPlayLists)) {
            try {
                bf.setPlayListUrls((Vector) ObjectSerializer
                        .deserialize(serializedPlayLists));
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Error reading serializedPlayLists", e);
                bf.setPlayListUrls(new Vector());
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "No PlayLists found");
            bf.setPlayListUrls(new Vector());
        }

        return bf;
    }

    @Override
    protected void afterInsert(BatchFile entity, SQLiteDatabase db) {
        // Copies the id the database just generated onto the entity; without it the entity's id
        // would not match its row and getIdentityFilter could not find it.
        entity.setId(PersistentStore.getLastInsertedId(db));
    }

    /**
     * Nothing needs to be prepared before insertion, because the id is assigned by the database.
     */
    @Override
    protected void beforeInsert(BatchFile entity, SQLiteDatabase db) {

    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
