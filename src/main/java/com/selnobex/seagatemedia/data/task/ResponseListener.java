package com.selnobex.seagatemedia.data.task;

/**
 * The same three callbacks as ResponseListener2, under the name some callers use.
 */
public interface ResponseListener<T> extends ResponseListener2<T> {
}
