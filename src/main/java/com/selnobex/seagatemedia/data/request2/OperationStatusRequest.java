package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.OperationProgressResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks for the status of one operation, identified by its id.
 */
@ApiEndpoint(path="getOperationStatus")
public class OperationStatusRequest extends ApiRequest {

    /**
     * The empty default is always replaced by the constructor argument.
     */
    private String optionId = "";
    
    @Override
    public BaseResponse getResponse() {
        return getOperationStatusResponse();
    }
    
    public OperationStatusRequest(String optionId) {
        this.optionId = optionId;
    }
    
    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }
    
    @Override
    public int getPriority() {
        return isLanAccessible() || isWanAccessible() ? 16 : 16;
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> dataMap = new LinkedHashMap<String, String>();
        // The field is optionId but the server key is "optID".
        dataMap.put("optID", optionId);
        queryParams = encodeParams(dataMap);
    }
    
    public OperationProgressResponse getOperationStatusResponse() {
        if (mResponse == null) {
            mResponse = new OperationProgressResponse();
        }
        return (OperationProgressResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
