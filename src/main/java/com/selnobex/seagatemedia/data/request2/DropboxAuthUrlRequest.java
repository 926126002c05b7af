/*
 * Requests the Dropbox authorization URL with a GET that sets no query parameters and reads the
 * reply into an AuthUrlResponse.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.AuthUrlResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

@ApiEndpoint(path = "getDropboxAuthUrl")
public class DropboxAuthUrlRequest extends ApiRequest {

    @Override
    public BaseResponse getResponse() {
        return (dropboxAuthUrlResponse());
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    public AuthUrlResponse dropboxAuthUrlResponse() {
        // The silent flag is set once, when the response is created; later calls return that same
        // object without touching it again.
        if (mResponse == null) {
            mResponse = new AuthUrlResponse();
            ((AuthUrlResponse) mResponse).setSilent(true);
        }
        return (AuthUrlResponse) mResponse;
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
