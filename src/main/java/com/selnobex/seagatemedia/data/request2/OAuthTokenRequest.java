package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.GoogleDriveTokenResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Trades a Google sign-in code for the drive's Google Drive token.
 */
@ApiEndpoint(path = "getOAuthToken")
public class OAuthTokenRequest extends ApiRequest {

    private final String idToken;

    public OAuthTokenRequest(String idToken) {
        this.idToken = idToken;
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
        params.put("idToken", idToken);
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new GoogleDriveTokenResponse();
        }
        return mResponse;
    }
}
