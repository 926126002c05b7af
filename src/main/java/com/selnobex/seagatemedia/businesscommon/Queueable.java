package com.selnobex.seagatemedia.businesscommon;

/**
 * 
 * queueable interface
 *
 * @param <T> queue element type
 */
public interface Queueable<T> {

    /*
     * The implementations name the same three checks differently (FileInfo: isEqualTo/copyFrom,
     * UploadFile: isQueueable/matches/copyProgressFrom, BatchFile: isCompatibleWith/mergeWith),
     * and the stores call isEqualTo/copyFrom. Each name hands on to the next one, so a call
     * reaches the name that the element's class implements.
     */

    /**
     * Whether the element is valid.
     * 
     * @return whether the element is valid
     */
    default boolean isValid() {
        return isQueueable();
    }

    default boolean isQueueable() {
        return true;
    }

    default boolean isEqualTo(T other) {
        return isSame(other);
    }

    /**
     * is upload/download file same with input parameter.
     * 
     * @param other input parameter
     * @return whether it is the same upload/download file
     */
    default boolean isSame(T other) {
        return matches(other);
    }

    default boolean matches(T other) {
        return isCompatibleWith(other);
    }

    default boolean isCompatibleWith(T other) {
        return false;
    }

    default void copyFrom(T other) {
        process(other);
    }

    /**
     * Applies an event of the element type to this element; DownloadFile leaves it empty.
     */
    default void process(T event) {
        copyProgressFrom(event);
    }

    default void copyProgressFrom(T other) {
        mergeWith(other);
    }

    default void mergeWith(T other) {
    }

    /**
     * Whether the stores keep the element in the database; transfers always are.
     */
    default boolean isDownloaded() {
        return true;
    }
}
