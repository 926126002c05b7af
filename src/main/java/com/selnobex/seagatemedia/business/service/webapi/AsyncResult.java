/*
 * Callback receiving an operation's result on success, or a failure notice.
 */
package com.selnobex.seagatemedia.business.service.webapi;

public interface AsyncResult<T> {

    void operationCompleted(T result);

    void operationFailed();

}
