/*
 * Requests the server's SMS capabilities with a plain GET and reads the reply into a
 * SmsCapabilitiesResponse that is created lazily and reused.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.SmsCapabilitiesResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "smsCapabilities")
public class SmsCapabilitiesRequest extends ApiRequest {

    @Override
    public String getPath() {
        // The URL is the base URL followed by buildUrlPath(), with no query parameters added by
        // this class.
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public SmsCapabilitiesResponse retryIfAllowed() {

        // Lazily created. It is not marked silent.
        if (mResponse == null) {
            mResponse = new SmsCapabilitiesResponse();
        }

        return (SmsCapabilitiesResponse) mResponse;
    }
}
