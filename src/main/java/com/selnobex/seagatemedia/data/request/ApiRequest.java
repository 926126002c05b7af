package com.selnobex.seagatemedia.data.request;

import android.os.Bundle;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.listing.ListController;
import com.selnobex.seagatemedia.data.request2.ClientServiceStatusRequest;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest2;
import com.selnobex.seagatemedia.data.request2.ServiceStatusRequest3;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.HttpRequestTask;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Base abstract Request class for API requests.
 */
public abstract class ApiRequest<T extends ApiResponse> extends HttpRequestTask {
    /** The maximum number of retries for the request when failed */
    private int maxRetries = 2;

    /** Number of retries already performed */
    private int retryCount = 0;

    /**
     * The cast assumes every response delivered here is a T.
     */
    @Override
    protected void notifyListeners(BaseResponse response) {
        @SuppressWarnings("unchecked") T baseResponse = (T) response;

        handleResponse(baseResponse);
    }

    /**
     * Successes, OtherRequest types and ServiceStatusRequest2 are published directly. Other
     * failures are logged to analytics, then either retried without publishing or published.
     */
    protected synchronized void handleResponse(T response) {
        if (getRequestType() == RequestType.OtherRequest || response.isSuccess() || this instanceof ServiceStatusRequest2) {
            super.notifyListeners(response);
        } else {
            // This is logged on every failed attempt, so a request retried twice can log three
            // events.
            Bundle params = new Bundle();
            params.putSerializable("api_endpoint", buildUrlPath());
            if (response.getApiError() != null) {
                params.putSerializable("api_error_code", response.getApiError().getCode());
            }
            SMApplication.firebaseAnalytics.logEvent("api_error", params);

            // The two status requests pass false to the ListController setters below.
            boolean showLoader = !((this instanceof ServiceStatusRequest3) || (this instanceof ClientServiceStatusRequest));
            if (response.isServiceUnavailable()) {
                if (retryIfAllowed()) {
                    // do nothing, just do not publish
                } else {
                    super.notifyListeners(response);
                    ServiceLocator.get(ListController.class).setRefreshing(showLoader);
                }
            } else if (response.isTimeout()) {
                if (retryIfAllowed()) {
                    // do nothing, just do not publish
                } else {
                    super.notifyListeners(response);
                    ServiceLocator.get(ListController.class).setLoading(showLoader);
                }
            } else if (response.isConnectionFailure()) {
                if (retryIfAllowed()) {
                    // do nothing, just do not publish
                } else {
                    super.notifyListeners(response);
                    ServiceLocator.get(ListController.class).setLoading(showLoader);
                }
            } else if (response.isDatabaseError()) {
                if (retryIfAllowed()) {
                    // do nothing, just do not publish
                } else {
                    super.notifyListeners(response);
                    ServiceLocator.get(ListController.class).setSelectable(showLoader);
                }
            } else if (response.hasParseException()) {
                // Parse failures are never retried.
                super.notifyListeners(response);
                ServiceLocator.get(ListController.class).setEnabled(showLoader);
            } else {
                super.notifyListeners(response);
            }
        }
    }

    /**
     * retryCount only grows and is shared by every retryable failure kind. With the default
     * maxRetries of 2, a timeout followed by a database error uses both retries, and a third
     * failure is published. A retry publishes nothing until a later attempt ends.
     */
    private boolean retryIfAllowed() {
        if (retryCount < getMaxRetries()) {
            retryCount++;
            executeTaskAsync();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The concrete class needs an ApiEndpoint; otherwise getAnnotation returns null and this
     * throws. A path of "getList" gives "/getList.psp".
     */
    protected String buildUrlPath() {
        return "/" + getClass().getAnnotation(ApiEndpoint.class).path() + ".psp";
    }

    /** Base URL of the connected drive, which the request paths start with. */
    protected String path() {
        return getBaseUrl();
    }

    /**
     * Indicate the type of request for defining the filter action
     * @return the type of request (default is other request)
     */
    public RequestType getRequestType() {
        return RequestType.OtherRequest;
    }

    public enum RequestType {
        DisplayableDataRequest,
        ClientUtilityRequest,
        MandatoryRequest,
        OtherRequest
    }

    /**
     * Gets the max retries for the request when failed.
     *
     * @return The number of retries.
     */
    public final int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Sets the number of retries per request when failure occurs.
     *
     * @param maxRetries the maximum number of retries for a certain request
     */
    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }
}
