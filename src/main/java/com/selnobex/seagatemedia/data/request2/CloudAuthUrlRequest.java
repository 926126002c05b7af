package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.AuthUrlResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The address of the sign-in page of a cloud service, which the drive links to.
 */
@ApiEndpoint(path = "getCloudAuthUrl")
public class CloudAuthUrlRequest extends ApiRequest {

    private final int serviceId;

    public CloudAuthUrlRequest(int serviceId) {
        this.serviceId = serviceId;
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
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new AuthUrlResponse();
        }
        return mResponse;
    }
}
