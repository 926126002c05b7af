package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.CloudFolderResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The folders of a linked cloud account.
 */
@ApiEndpoint(path = "getCloudFolders")
public class GetCloudFoldersTask extends ApiRequest {

    private final int serviceId;

    public GetCloudFoldersTask(int serviceId) {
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
            mResponse = new CloudFolderResponse();
        }
        return mResponse;
    }
}
