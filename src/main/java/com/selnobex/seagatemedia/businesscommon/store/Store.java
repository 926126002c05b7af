package com.selnobex.seagatemedia.businesscommon.store;

import com.selnobex.seagatemedia.businesscommon.Queueable;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * <p>Keep cached information for a particular type of {@link Queueable} with {@link List}
 * in memory and in persistent storage.</p>
 *
 * @param <E> the type of information
 */
public abstract class Store<E extends Queueable> {

    /** Storage */
    protected List<E> items;

    /** Whether changes are written to persistent storage */
    protected boolean isPersistent = true;

    /** Transaction */
    protected StoreTransaction<E> transaction;

    /**
     * Construct object with an empty item list.
     */
    protected Store() {
        // A Vector is needed because cloneItems throws for any other list type.
        this(new Vector<E>());
    }

    /**
     * Construct object with given item list.
     */
    protected Store(List<E> items) {
        this.items = items;
    }

    /**
     * Return the only element of a collection, or null if it is empty.
     * @throws IllegalStateException if the collection has more than one element
     */
    protected E getSingleItem(Collection<E> items) {
        // Zero items gives null, exactly one gives that item, and two or more throw.
        if (items.size() == 0) {
            return null;
        }
        if (items.size() != 1) {
            throw new IllegalStateException("Too many items !");
        }
        return items.iterator().next();
    }

    /**
     * Return the acting persistent store:
     * null if not persistent, else the open transaction or the persistent store.
     */
    public PersistentStore<E> getActingPersistentStore() {
        // With persistence off nothing is written. An open transaction takes precedence, so writes
        // are queued until commit.
        PersistentStore<E> acting;
        if (isPersistent) {
            if (transaction == null) {
                acting = getPersistentStore();
            } else {
                acting = transaction;
            }
        } else {
            acting = null;
        }
        return acting;
    }

    public abstract PersistentStore<E> getPersistentStore();

    public boolean isPersistent() {
        return isPersistent;
    }

    public void setPersistent(boolean isPersistent) {
        this.isPersistent = isPersistent;
    }

    /**
     * Load offline data from persistent store into memory.
     */
    protected void load(boolean notification) {
        if (getPersistentStore() != null) {
            List<E> list = getPersistentStore().list();
            items.addAll(list);
        }
    }

    public int count() {
        return items.size();
    }

    /**
     * Add item to storage and persistent storage.
     * @param item to add
     * @return true if added false is it was already present
     */
    protected synchronized boolean add(E item) {
        boolean added;
        // Membership uses the items' equals. Only items reporting isDownloaded are written to the
        // persistent store; others live in memory only.
        if (items.contains(item) == false) {
            items.add(item);
            if (getActingPersistentStore() != null && item.isDownloaded()) {
                getActingPersistentStore().insert(item);
            }
            added = true;
        } else {
            // item is already present
            added = false;
        }
        return added;
    }

    /**
     * Update item on storage and persistent storage.
     * If item do not exists return false.
     * @param item to update
     * @return true if updated false if item was not present and nothing was updated
     */
    public synchronized boolean update(E item) {
        int index = items.indexOf(item);
        boolean updated;
        if (index != -1) {
            E sameItem = items.get(index);
            // This must be evaluated before copyFrom overwrites the stored item. The stored
            // instance is kept, so references held elsewhere see the new values. The persistent
            // write happens only when needUpdate is true.
            boolean needUpdate = sameItem.isEqualTo(item);
            if (sameItem != item) {
                sameItem.copyFrom(item);
            }
            if (getActingPersistentStore() != null && item.isDownloaded() && needUpdate) {
                getActingPersistentStore().update(sameItem);
            }
            updated = true;
        } else {
            // item is not present, can't update
            updated = false;
        }
        return updated;
    }

    /**
     * Remove item from storage and persistent storage.
     * @param item to remove
     * @return true if removed false if item was not present
     */
    protected synchronized boolean remove(E item) {
        boolean removed;
        // The persistent delete runs even when the item was not in memory.
        synchronized (items) {
            removed = items.remove(item);
        }
        if (getActingPersistentStore() != null && item.isDownloaded()) {
            getActingPersistentStore().delete(item);
        }
        return removed;
    }

    /**
     * Remove item from offline storage only.
     * @param item to remove
     */
    public void removeOffline(E item) {
        if (getActingPersistentStore() != null && item.isDownloaded()) {
            getActingPersistentStore().delete(item);
        }
    }

    /**
     * Remove multiple items from storage and offline storage.
     * @param items
     * @return true if at least one item was removed
     */
    public boolean removeAll(Collection<E> items) {
        List<E> removed = new Vector<E>();
        // Each remove persists its own delete, or queues it in an open transaction.
        for (E item : items) {
            if (remove(item)) {
                removed.add(item);
            }
        }
        return removed.size() != 0;
    }

    /**
     * Get the item stored at a given index.
     * @param index of item
     * @return item
     */
    public E get(int index) {
        return items.get(index);
    }

    public synchronized List<E> getItems() {
        return filterItems((Filter) null);
    }

    protected List<E> cloneItems() {
        // Vector.clone is shallow: the new list holds the same item objects. Searching it is
        // unaffected by later adds and removes, but not by changes to the items themselves.
        if (items instanceof Vector == false) {
            throw new IllegalArgumentException("Cannot clone items: " + items);
        }
        return (List<E>) ((Vector<E>) items).clone();
    }

    /**
     * Find the first item in store that matches the filter and return it.
     * @param filter     to match
     * @param lastCloned search a clone of the items
     * @return item matched by filter
     */
    public E find(TypedFilter<E> filter, boolean lastCloned) {
        List<E> list;
        if (lastCloned) {
            list = cloneItems();
        } else {
            list = items;
        }
        E result = null;
        // Locks the list being searched. With lastCloned that is the private copy, so the store's
        // list is not held during the search.
        synchronized (list) {
            int i = 0;
            while (result == null && i < list.size()) {
                if (filter.accept(list.get(i))) {
                    result = list.get(i);
                } else {
                    i++;
                }
            }
        }
        return result;
    }

    /**
     * Find all the items in store that match the filter and return them.
     * @param filter     to match, or null for all items
     * @param lastCloned search a clone of the items
     * @return list of items matched by filter
     */
    public synchronized List<E> filterAllActiveItems(TypedFilter<E> filter, boolean lastCloned) {
        List<E> result = new Vector<E>();
        List<E> list;
        if (lastCloned) {
            list = cloneItems();
        } else {
            list = items;
        }
        synchronized (list) {
            for (E item : list) {
                if (filter == null || filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Find the first item in the given list, or in a clone of the store items, that matches the filter.
     * @param filter     to match
     * @param lastCloned search a clone of the store items instead of the given list
     * @param list       list of items to search
     * @return item matched by filter
     */
    public E findOffline(TypedFilter<E> filter, boolean lastCloned, List<E> list) {
        // The search runs without any locking, whichever list is used.
        if (lastCloned) {
            list = cloneItems();
        }
        E result = null;
        int i = 0;
        while (result == null && i < list.size()) {
            if (filter.accept(list.get(i))) {
                result = list.get(i);
            } else {
                i++;
            }
        }
        return result;
    }

    public E find(TypedFilter<E> filter) {
        return find(filter, false);
    }

    /**
     * Return the items that match given filter. If filter is {@code null}, it returns all items.
     */
    public List<E> filterItems(Filter filter, boolean lastCloned) {
        List<E> result = new Vector<E>();
        List<E> list;
        // Unlike the TypedFilter overload, this locks the items list rather than the store.
        synchronized (items) {
            if (lastCloned) {
                list = cloneItems();
            } else {
                list = items;
            }
            for (E item : list) {
                if (filter == null || filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public List<E> filterItems(Filter filter) {
        return filterItems(filter, false);
    }

    public synchronized List<E> filterItems(TypedFilter<E> filter, boolean lastCloned) {
        List<E> result = new Vector<E>();
        List<E> list;
        if (lastCloned) {
            list = cloneItems();
        } else {
            list = items;
        }
        synchronized (list) {
            for (E item : list) {
                if (filter == null || filter.accept(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public List<E> filterItems(TypedFilter<E> filter) {
        return filterItems(filter, false);
    }

    /**
     * Add all items to this store and persist them in one batch.
     * Items already present are updated if {@code update} is true.
     * @param items  items to store
     * @param update update items that are already present
     */
    protected void addAll(Collection<E> items, boolean update) {
        // Persistence is off during the loop, so add and update change memory only. The collected
        // downloaded items are then written in two batches straight to the persistent store, if the
        // store was persistent, bypassing any open transaction.
        boolean wasPersistent = isPersistent();
        setPersistent(false);
        List<E> toAdd = new Vector<E>();
        List<E> toUpdate = new Vector<E>();
        for (E item : items) {
            if (add(item)) {
                if (item.isDownloaded()) {
                    toAdd.add(item);
                }
            } else {
                if (update) {
                    if (update(item) && item.isDownloaded()) {
                        toUpdate.add(item);
                    }
                }
            }
        }
        setPersistent(wasPersistent);
        if (wasPersistent && getPersistentStore() != null) {
            getPersistentStore().insert(toAdd);
            getPersistentStore().update(toUpdate);
        }
    }

    /**
     * Remove all items in memory storage and persistent storage
     */
    public void clear() {
        synchronized (items) {
            items.clear();
        }
        // An open transaction is dropped without commit, so its queued changes are lost.
        if (transaction != null) {
            transaction = null;
            AppLogger.getInstance().logSevere("Store.clear called while transaction open!");
        }
        if (getPersistentStore() != null) {
            getPersistentStore().deleteByFilter(null);
        }
    }

    /**
     * Open transaction which will be used to temporary store all
     * modifications to persistent store until it is committed.
     */
    public void beginTransaction() {
        // An open transaction is only logged here, then replaced, and its queued changes are
        // discarded.
        if (transaction != null) {
            AppLogger.getInstance().logSevere("Store transaction already open!");
        }
        transaction = new StoreTransaction<E>();
    }

    /**
     * Commit all change to persistent store that occurred since
     * the last call to {@link #beginTransaction()}.
     */
    public void commitTransaction() {
        if (transaction == null) {
            throw new IllegalArgumentException("No transaction open!");
        }
        // Applies the queued changes to the real persistent store, then closes the transaction so
        // later writes go straight through.
        transaction.execute(getPersistentStore());
        transaction = null;
    }

    /**
     * Close transaction without commiting any changes. Changes to the items
     * collection stay, but they are not saved to persistent store.
     */
    public void forgetTransaction() {
        if (transaction == null) {
            throw new IllegalArgumentException("No transaction open!");
        }
        transaction = null;
    }

}
