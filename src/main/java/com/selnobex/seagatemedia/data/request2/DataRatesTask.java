package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.DataRatesResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

/**
 * Traffic of the drive's connected clients.
 */
@ApiEndpoint(path = "getDataRates")
public class DataRatesTask extends ApiRequest {

    public DataRatesTask() {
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
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new DataRatesResponse();
        }
        return mResponse;
    }
}
