package com.selnobex.seagatemedia.businesscommon.store;

/**
 * <p>Basic interface for all filters.</p>
 *
 * @param <T> type of items supported by the filter implementation.
 */
public interface TypedFilter<T> {

    /** Check if filter accept given item */
    boolean accept(T item);
}
