package com.selnobex.seagatemedia.data.task;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;

import com.selnobex.seagatemedia.log.AppLogger;

import org.apache.http.conn.ConnectTimeoutException;

/**
 *
 * Abstract class for a request task. This class stores all listeners that needs to be notified
 * about request result and defines abstract methods for execution of actual request.
 *
 */
public abstract class NetworkTask<T extends BaseResponse> {

    /**
     * The LAN values 1 to 6 and the WAN values 7 to 12 share the same order of kinds. The batch,
     * progress and auto-upload values, 13 to 18, alternate between LAN and WAN.
     */
    public static final int LAN_HIGH_PRIORITY = 1;
    public static final int LAN_DOWNLOAD_TRANSFER_PRIORITY = 2;
    public static final int LAN_UPLOAD_TRANSFER_PRIORITY = 3;
    public static final int LAN_NORMAL_PRIORITY = 4;
    public static final int LAN_LOW_PRIORITY = 5;
    public static final int LAN_THUMBNAIL_PRIORITY = 6;
    public static final int LAN_BATCH_TRANSFER_PRIORITY = 13;
    public static final int LAN_AUTO_UPLOAD_TRANSFER_PRIORITY = 18;
    public static final int LAN_BATCH_PROGRESS_PRIORITY = 15;

    public static final int WAN_HIGH_PRIORITY = 7;
    public static final int WAN_DOWNLOAD_TRANSFER_PRIORITY = 8;
    public static final int WAN_UPLOAD_TRANSFER_PRIORITY = 9;
    public static final int WAN_NORMAL_PRIORITY = 10;
    public static final int WAN_LOW_PRIORITY = 11;
    public static final int WAN_THUMBNAIL_PRIORITY = 12;
    public static final int WAN_BATCH_TRANSFER_PRIORITY = 14;
    public static final int WAN_AUTO_UPLOAD_TRANSFER_PRIORITY = 17;
    public static final int WAN_BATCH_PROGRESS_PRIORITY = 16;
    protected int mPriority;

    /** Response of this task. */
    protected T mResponse;

    /** Incremented id's so we can distinguish two requests. */
    private static int sRequestIdCounter = 0;

    /** Request id. */
    private int mRequestId = sRequestIdCounter++;

    /** List of response listener routers that are waiting their turn to receive fetched responses. */
    private List<ResponseListener2> mListeners = new ArrayList<ResponseListener2>();

    /** Indicator if request is being executed at the moment. */
    protected boolean mRunning = true;

    /** States if the task is started as asynchronous. */
    private boolean mStartedAsync;

    private Future<T> mFuture;

    protected NetworkTask() {
    }

    /**
     * Get the task priority.
     *
     * @return The task priority.
     */

    public int getPriority() {
        return mPriority;
    }

    /**
     * Add a listener that is waiting to be notified of the response.
     *
     * @param listener The listener that will receive response notification
     * @return Return true if the listener was added
     */
    public synchronized boolean addListener(ResponseListener2 listener) {
        AppLogger.getInstance().log(Level.INFO, "Adding listener = " + listener);
        // Duplicates are kept, so a listener added twice is notified twice.
        return mListeners.add(listener);
    }

    /**
     * Add listeners that are waiting to be notified of the response.
     *
     * @param listeners The listeners that will receive response notification
     * @return Return true if the list of listeners changed
     */

    public synchronized boolean addListeners(ResponseListener2... listeners) {
        // Returns false when called with no listeners.
        return mListeners.addAll(Arrays.asList(listeners));
    }

    /**
     * Clear all waiting listeners.
     */
    public synchronized void clearListeners() {
        AppLogger.getInstance().log(Level.INFO, "Clearing listeners");
        mListeners.clear();
    }

    /**
     * Delete all listeners that are instances of the class
     *
     * @param listenerClass The class of objects that needs to be removed.
     */
    public synchronized void removeListenersByClass(Class listenerClass) {
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being iterated.
        List<ResponseListener2> listenersToRemove = new ArrayList<ResponseListener2>();
        for (ResponseListener2 listener : mListeners) {
            if (listenerClass.isInstance(listener)) {
                listenersToRemove.add(listener);
            }
        }
        mListeners.removeAll(listenersToRemove);
    }

    /**
     * Remove a listener from waiting list.
     *
     * @param listener The listener object that we want to remove
     * @return Return true if the listener object was removed
     */
    public synchronized boolean removeListener(ResponseListener2 listener) {
        AppLogger.getInstance().log(Level.INFO, "Removing listener : " + listener);
        // Removes only the first occurrence of a listener that was added more than once.
        return mListeners.remove(listener);
    }

    /**
     * Returns the identifier for the current request.
     *
     * @return The identifier for the current request
     */
    public int getRequestId() {
        return mRequestId;
    }

    /**
     * Start the request by putting it into the thread.
     *
     * @return Return the request identifier.
     */
    public int executeTaskAsync() {
        AppLogger.getInstance().log(Level.INFO, "Performing task async.");
        mStartedAsync = true;
        mRunning = true;
        mFuture = CacheManager.submit(this);
        return mRequestId;
    }

    /**
     * Execute task synchronously.
     *
     * @return T The response
     */
    public T executeTaskSync() throws InterruptedException, ExecutionException {
        AppLogger.getInstance().log(Level.INFO, "Performing task async.");
        mStartedAsync = false;
        mFuture = CacheManager.submit(this);
        // Blocks the calling thread until the submitted task finishes. Cancellation or
        // interruption surfaces as an exception from get().
        return mFuture.get();
    }

    /**
     * Return a copy of the listener list.
     *
     * @return Array that holds listeners.
     */
    protected ResponseListener2[] getListeners() {
        // A copy, so a listener can add or remove listeners from inside its callback without
        // disturbing the loop in notifyListeners.
        ResponseListener2[] listeners = new ResponseListener2[mListeners.size()];
        mListeners.toArray(listeners);
        return listeners;
    }

    /**
     * Stop this task. Please do not forget to unregister your listener with all NetworkTasks you
     * are going to cancel.
     */
    public void stop() {
        AppLogger.getInstance().log(Level.INFO, "Canceling if this task is running. Is running = " + mRunning);
        try {
            // Cleared before cancelling, so notifyListeners skips every listener from this point
            // on, even if the work has already finished.
            mRunning = false;
            mFuture.cancel(true);
        } catch (Exception e) {
            String currentLog = e.getMessage();
            if (currentLog != null) {
                AppLogger.getInstance().log(Level.INFO, "Canceling already canceled task." + e);
            }
        }
    }

    /**
     * Return the 'execution in progress' flag.
     *
     * @return True if task is currently running and False otherwise.
     */
    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Return the flag for async execution method.
     *
     * @return True if task is started asynchronously, False if it is started synchronously.
     */
    public boolean isStartedAsync() {
        return mStartedAsync;
    }

    /**
     * Notify all currently remaining listeners if request is still supposed to run.
     * This method is expected to be called by subclasses when the result is fetched from server.
     * @param response Response received from server holding data or error description.
     */
    protected synchronized void notifyListeners(T response) {
        AppLogger.getInstance().log(Level.INFO, "Notifying listeners. Count = " + mListeners.size());
        Throwable errorException;
        ResponseListener2[] listeners = getListeners();
        for (ResponseListener2 listener : listeners) {
            // Checked again for each listener, so a stop() call from inside one callback keeps the
            // remaining listeners from being notified.
            if (isRunning()) {
                if (response != null && response.isSuccess()) {
                    listener.onResponseReceived(getRequestId(), response);
                } else {
                    // A null response is reported through error(), with null passed on as the
                    // response.
                    if (response != null) {
                        errorException = response.getErrorException();
                    } else {
                        errorException = null;
                    }
                    if (errorException instanceof ConnectTimeoutException
                            || errorException instanceof SocketTimeoutException) {
                        AppLogger.getInstance().log(Level.WARNING, "Request TIMEOUT!");
                        listener.timeout(getRequestId(), response);
                    } else {
                        AppLogger.getInstance().log(Level.WARNING, "Request FAILED!");
                        listener.error(getRequestId(), response);
                    }
                }
            }
        }
        // Reset the running flag
        mRunning = false;
    }

    /**
     * Return response concrete object where the implementation is dependent on generic type.
     *
     * @return T response message from server.
     */
    public abstract T getResponse();

    /**
     * Implementation of request execution.
     *
     * @throws IOException Request execution has thrown Input/Output Exception.
     */
    public abstract void execute() throws IOException;
}
