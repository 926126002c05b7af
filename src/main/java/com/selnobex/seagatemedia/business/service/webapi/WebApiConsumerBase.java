package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.NetworkTask;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.logging.Level;

/**
 * This is a base class for implementing specific web API request/response
 * handlers.
 * <p>
 * Derived class needs to implement the following:
 * - getEndpointPath
 * - parseResponse
 */
public abstract class WebApiConsumerBase<T extends BaseResponse> extends NetworkTask<T> {

    private static final String TAG = WebApiConsumerBase.class.getSimpleName();

    protected AsyncResult<T> delegate;
    protected String mHostName;
    private T apiResponse;
    private boolean isCanceled;

    protected WebApiConsumerBase(String hostname, AsyncResult<T> delegate) {
        mHostName = hostname;
        this.delegate = delegate;
    }

    /**
     * Runs synchronously: build the request, execute it, then parse the result. Any exception is
     * logged, and the finally block still notifies the delegate once per call.
     */
    @Override
    public void execute() {
        try {
            IWebApiRequest webApiRequest = createRequest();
            // A null request or null response leaves apiResponse null, which onPostExecute reports
            // as a failure.
            if (webApiRequest != null) {
                IWebApiResponse webApiResponse = webApiRequest.execute();

                if (webApiResponse != null) {
                    apiResponse = parseResponse(webApiResponse);
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().logWithPrefix(TAG, Level.SEVERE, e.getMessage(), e);
        } finally {
            onPostExecute();
        }
    }

    @Override
    public T getResponse() {
        return apiResponse;
    }

    @Override
    public int getPriority() {
        // Priority is 11 when either remote check is true and 5 otherwise.
        return (isUsingTappin() || isUsingWanCumulus()) ? 11 : 5;
    }

    /**
     * Creates the API request object from the host name and the endpoint
     * path.
     *
     * @return API request object
     */
    protected IWebApiRequest createRequest() {
        // Both the host and the endpoint path must be non-empty. Otherwise no request is built and
        // the task ends as failed.
        boolean isValid = !TextUtils.isEmpty(mHostName) && !TextUtils.isEmpty(getEndpointPath());

        if (isValid) {
            return new SimpleWebApiRequest(mHostName, HttpMethod.GET, getEndpointPath());
        } else {
            AppLogger.getInstance().logMessage(Level.WARNING,
                    "WebApiConsumerBase : Create Request - invalid params");
            return null;
        }
    }

    /**
     * Handles the completion call from the async operation
     * Call the delegate version passed using the constructor
     */
    private void onPostExecute() {
        // Cancellation is reported only to a CancelableAsyncResult. Other delegates still get
        // completed or failed after stop.
        if (isCanceled && delegate instanceof CancelableAsyncResult) {
            ((CancelableAsyncResult) delegate).operationCanceled();
        } else if (delegate != null) {
            if (apiResponse != null) {
                delegate.operationCompleted(apiResponse);
            } else {
                // null indicates a failed operation
                delegate.operationFailed();
            }
        }
    }

    @Override
    public void stop() {
        // The flag is set before stopping so that a later onPostExecute reports the cancel.
        isCanceled = true;
        super.stop();
    }

    private boolean isUsingTappin() {
        // Assumes a BusinessManager is registered with ServiceLocator.
        BusinessManager bm = ServiceLocator.get(BusinessManager.class);
        return bm.sourceHelper.isTappin();
    }

    protected boolean isUsingWanCumulus() {
        BusinessManager bm = ServiceLocator.get(BusinessManager.class);
        return bm.sourceHelper.isWanCumulus();
    }

    /**
     * Returns the derived API endpoint path to be used when creating the API
     * request object.
     *
     * @return the endpoint path
     */

    protected abstract String getEndpointPath();

    /**
     * Transform the HTTP response message to the internal DTO representation.
     *
     * @param response http response message
     * @return the API-specific DTO response object
     */
    protected abstract T parseResponse(IWebApiResponse response);

    protected void logError(String tag, Exception e) {
        if (!AppLogger.isLoggingBlocked()) {
            return;
        }
        // A null tag falls back to logging without a prefix.
        if (tag != null) {
            AppLogger.getInstance().logWithPrefix(tag, Level.SEVERE,
                    e.getMessage(), e);
        } else {
            AppLogger.getInstance().logMessageWithThrowable(
                    Level.SEVERE, e.getMessage(), e);
        }
    }
}
