/*
 * Builds the request that fetches a token from the web-management getToken endpoint and turns a
 * successful reply into an AuthenticationResponse. The user id is encoded once, in the
 * constructor, into a query string that getEndpointPath appends to the endpoint. createRequest
 * takes the base request and switches it to HTTPS. parseResponse yields null when the reply is
 * missing, unsuccessful or cannot be parsed, so callers must expect null.
 */
package com.selnobex.seagatemedia.business.service.webapi.webmanagement;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiRequest;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.business.service.webapi.dto.AuthenticationResponse;

import java.net.URLEncoder;

public class AuthenticationApiConsumer extends WebApiConsumerBase<AuthenticationResponse> {

    private static final String LOG_TAG = AuthenticationApiConsumer.class.getSimpleName();

    /**
     * Either empty or a complete "?UID=<encoded id>" suffix, never partial, because the builder is
     * appended to only after encoding has succeeded.
     */
    private String mQueryString;

    public AuthenticationApiConsumer(String userId, String hostName, AsyncResult<AuthenticationResponse> onCompletion) {
        super(hostName, onCompletion);
        mQueryString = createQueryString(userId);
    }

    @Override
    protected String getEndpointPath() {
        StringBuilder endpointBuilder = new StringBuilder();
        endpointBuilder.append(WebManagementConstants.ENDPOINT_GET_TOKEN);

        if (!TextUtils.isEmpty(mQueryString)) {
            endpointBuilder.append(mQueryString);
        }
        return endpointBuilder.toString();
    }

    @Override
    protected IWebApiRequest createRequest() {
        // The base may return null, so the protocol is set only on a real request.
        IWebApiRequest request = super.createRequest();
        if (request != null) {
            request.setProtocol(WebManagementConstants.PROTOCOL_HTTPS);
        }
        return request;
    }

    @Override
    protected AuthenticationResponse parseResponse(IWebApiResponse apiResponse) {
        AuthenticationResponse response = null;
        if (apiResponse != null && apiResponse.isSuccessStatusCode()) {
            try {
                response = new AuthenticationResponse(apiResponse.getResponsePhrase());
            } catch (Exception e) {
                logError(LOG_TAG, e);
            }
        }
        return response;
    }

    private String createQueryString(String userId) {
        StringBuilder queryString = new StringBuilder();
        if (!TextUtils.isEmpty(userId)) {
            try {
                // URLEncoder form-encodes unsafe characters: "a b" becomes "a+b", giving the
                // suffix "?UID=a+b" and the path "frontend/api/v1/sma/getToken?UID=a+b". If
                // encoding throws, the error is logged and the query string stays empty.
                String encodedId = URLEncoder.encode(userId, "UTF-8");
                queryString.append("?");
                queryString.append(WebManagementConstants.PARAM_USER_ID);
                queryString.append("=");
                queryString.append(encodedId);
            } catch (Exception e) {
                logError(LOG_TAG, e);
            }
        }
        return queryString.toString();
    }
}
