package com.selnobex.seagatemedia.businesscommon;

/**
 * 
 * queueable interface
 *
 * @param <T> queue element type
 */
public interface Queueable<T> {

    /**
     * Whether the element is valid.
     * 
     * @return whether the element is valid
     */
    boolean isValid();

    /**
     * is upload/download file same with input parameter.
     * 
     * @param other input parameter
     * @return whether it is the same upload/download file
     */
    boolean isSame(T other);

    /**
     * Applies an event of the element type to this element; DownloadFile leaves it empty.
     */
    void process(T event);
}
