package com.selnobex.seagatemedia.businesscommon.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.selnobex.seagatemedia.businesscommon.Queueable;

import java.util.List;
import java.util.Vector;

/**
 * Implementation of {@link PersistentStore} which stores all
 * changes to local list before commiting it to the {@link PersistentStore}.
 *
 * @param <E> type of items stored in this store
 */
class StoreTransaction<E extends Queueable> extends PersistentStore<E> {

    /** items to insert to persistent store */
    private List<E> toInsert;

    /** items to update in persistent store */
    private List<E> toUpdate;

    /** items to delete from persistent store */
    private List<E> toDelete;

    public StoreTransaction() {
        toInsert = new Vector<E>();
        toUpdate = new Vector<E>();
        toDelete = new Vector<E>();
    }

    /**
     * The transaction never touches a database itself, so the schema hooks return null and init
     * does nothing.
     */
    @Override
    protected Column[] getColumns() {
        return null;
    }

    @Override
    protected SQLiteOpenHelper getSQLiteOpenHelper() {
        return null;
    }

    @Override
    protected void init() {
        // do nothing
    }

    @Override
    protected String getTableName() {
        return null;
    }

    @Override
    protected String getIdentityFilter(E item) {
        return null;
    }

    @Override
    protected void fill(E item, SQLiteStatement stmt) {
        // do nothing
    }

    @Override
    protected E read(Cursor c) {
        return null;
    }

    @Override
    public void insert(E item) {
        // Inserting an item queued for delete cancels that delete and queues an update of the
        // existing row instead. Inserting twice, or after an update, throws.
        if (toDelete.contains(item)) {
            toDelete.remove(item);
            toUpdate.add(item);
            return;
        }
        if (toInsert.contains(item)) {
            throw new IllegalArgumentException("Attempting to call insert twice for: " + item);
        }
        if (toUpdate.contains(item)) {
            throw new IllegalArgumentException("Attempting to call update before insert for: " +
                    item);
        }
        toInsert.add(item);
    }

    @Override
    public void update(E item) {
        // An update to an item queued for insert is dropped, because the insert writes the item
        // object as it is at commit. Repeated updates of other items are queued each time.
        if (toInsert.contains(item) == false) {
            toUpdate.add(item);
        }
    }

    @Override
    public void delete(E item) {
        // An item queued for insert has no row yet, so its insert is dropped and no delete is
        // queued. Otherwise the delete is queued, cancelling any pending update.
        if (toInsert.contains(item)) {
            toInsert.remove(item);
            return;
        }
        toDelete.add(item);
        if (toUpdate.contains(item)) {
            toUpdate.remove(item);
        }
    }

    public void execute(PersistentStore<E> store) {
        // The order is fixed: all inserts first, then updates, then deletes.
        for (E item : toInsert) {
            store.insert(item);
        }
        for (E item : toUpdate) {
            store.update(item);
        }
        for (E item : toDelete) {
            store.delete(item);
        }
    }
}
