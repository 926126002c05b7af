/*
 * Holds two lists of the same element type, one of plain items and one of async items, next to
 * three string type tags. The setters store the given list reference as is, and the getters return
 * it without any checks.
 */
package com.selnobex.seagatemedia.document.events;

import java.io.Serializable;
import java.util.List;

public class DocumentLists<T> implements Serializable {

    public static String TYPE_UNRECOGNIZED = "unrecognized";
    public static String TYPE_DOCUMENT = "document";
    public static String TYPE_DOCUMENT_ASYNC = "document_async";
    private List<T> items;
    /**
     * Null until setAsyncItems is called, just like items.
     */
    private List<T> asyncItems;




    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public List<T> getAsyncItems() {
        return asyncItems;
    }

    public void setAsyncItems(List<T> items) {
        this.asyncItems = items;
    }
}
