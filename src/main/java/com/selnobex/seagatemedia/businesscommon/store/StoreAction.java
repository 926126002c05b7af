package com.selnobex.seagatemedia.businesscommon.store;

import com.selnobex.seagatemedia.businesscommon.Queueable;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Items associated with a store.</p>
 */
public class StoreAction<E extends Queueable> {

    /** Store that belong to this action */
    private Store store;

    /** Items than belong to this action */
    private Collection<E> items;

    protected StoreAction(Store store) {
        this.store = store;
    }

    /** Return store */
    public Store getStore() {
        return store;
    }

    public void setItems(E item) {
        // A single item is wrapped in a new one-element list.
        this.items = new ArrayList<E>();
        this.items.add(item);
    }

    public void setItems(Collection<E> item) {
        // The collection is kept as given, so later changes by the caller show through.
        this.items = item;
    }

    public Collection<E> getItems() {
        return items;
    }

    @Override
    public String toString() {
        String format = "Store Action: store = " + store;
        format += "\titems = " + items;
        return format;
    }

}
