package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Links or unlinks a cloud service.
 */
@ApiEndpoint(path = "setServiceLink")
public class SetServiceLinkTask extends ApiRequest {

    private final int serviceId;
    private final boolean linked;

    public SetServiceLinkTask(int serviceId, boolean linked) {
        this.serviceId = serviceId;
        this.linked = linked;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("serviceID", String.valueOf(serviceId));
        params.put("link", linked ? "1" : "0");
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
