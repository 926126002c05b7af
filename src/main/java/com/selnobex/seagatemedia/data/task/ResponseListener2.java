package com.selnobex.seagatemedia.data.task;

/**
 * Receives the outcome of a NetworkTask: exactly one of the three calls per finished request,
 * with the request id (NetworkTask.notifyListeners).
 */
public interface ResponseListener2<T> {

    void onResponseReceived(int requestId, T response);

    void timeout(int requestId, T response);

    void error(int requestId, T response);
}
