/*
 * Requests a logs archive with a GET and reads it into a LogsArchiveResponse that is marked
 * silent. An archive can optionally be named through arch_id. The static isEnabled lets callers
 * check, through the app state, whether this request is switched on before they create one.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.LogsArchiveResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getLogs")
public class LogsRequest extends ApiRequest {

    /**
     * May be null, in which case onBeforeExecute sets no query parameters.
     */
    private String archId;

    public LogsRequest(String archId) {
        super();
        this.archId = archId;
    }

    @Override
    public BaseResponse getResponse() {
        return (logsResponse());
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    public LogsArchiveResponse logsResponse() {
        if (mResponse == null) {
            // Marked silent only once, when it is created; later calls return the same object.
            mResponse = new LogsArchiveResponse();
            ((LogsArchiveResponse) mResponse).setSilent(true);
        }
        return (LogsArchiveResponse) mResponse;
    }

    @Override
    public void onBeforeExecute() {
        // When archId is null, queryParams is not assigned at all and keeps whatever value it
        // already holds.
        if (null != archId) {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("arch_id", archId);
            this.queryParams = encodeParams(params);
        }
    }

    /**
     * Reports whether appState enables LogsRequest. As a static method, it needs no request
     * instance.
     */
    public static boolean isEnabled() {
        // Looks up the BusinessManager through ServiceLocator on each call, so the answer follows
        // the current appState.
        return (ServiceLocator.get(BusinessManager.class)).appState
                .isEnabled(LogsRequest.class);
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
