/*
 * Adds a cancellation callback to AsyncResult's success and failure callbacks.
 */
package com.selnobex.seagatemedia.business.service.webapi;

public interface CancelableAsyncResult<T> extends AsyncResult<T> {
    void operationCanceled();
}
