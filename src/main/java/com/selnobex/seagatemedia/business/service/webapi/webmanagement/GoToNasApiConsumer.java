/*
 * Builds an HTTPS GET that sends the current WAN session token as a cookie to a go-to-NAS address,
 * and parses a successful reply into a GoToNasResponse. The address is used twice: it goes to the
 * base constructor as its host name and is also returned as the endpoint path. The real host name
 * is then written into the base's mHostName. createRequest reads the token from BusinessManager
 * through ServiceLocator on every call. When both address and host name are empty, it logs the
 * error and returns null.
 */
package com.selnobex.seagatemedia.business.service.webapi.webmanagement;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.webapi.AsyncResult;
import com.selnobex.seagatemedia.business.service.webapi.GoToNasWebApiRequest;
import com.selnobex.seagatemedia.business.service.webapi.HttpMethod;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiRequest;
import com.selnobex.seagatemedia.business.service.webapi.IWebApiResponse;
import com.selnobex.seagatemedia.business.service.webapi.WebApiConsumerBase;
import com.selnobex.seagatemedia.business.service.webapi.dto.GoToNasResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class GoToNasApiConsumer extends WebApiConsumerBase<GoToNasResponse> {

    private static final String LOG_TAG = GoToNasApiConsumer.class.getSimpleName();

    private String goToNasAddress;

    public GoToNasApiConsumer(String hostName, String goToNasAddress, AsyncResult<GoToNasResponse> onCompletion) {
        super(goToNasAddress, onCompletion);
        this.goToNasAddress = goToNasAddress;
        // Overwrites the host name the base constructor received (the address), so the request
        // built later targets hostName.
        mHostName = hostName;
    }

    @Override
    protected String getEndpointPath() {
        return goToNasAddress;
    }

    @Override
    protected GoToNasResponse parseResponse(IWebApiResponse apiResponse) {
        GoToNasResponse response = null;
        // Null is returned for a missing or unsuccessful reply, and also when parsing throws.
        if (apiResponse != null && apiResponse.isSuccessStatusCode()) {
            try {
                response = new GoToNasResponse(apiResponse.getResponsePhrase());
            } catch (Exception e) {
                logError(LOG_TAG, e);
            }
        }
        return response;
    }

    @Override
    protected IWebApiRequest createRequest() {

        // Invalid only when both are empty. An empty address with host "h" still passes and builds
        // a request whose path is empty.
        boolean isParamsValid = !(TextUtils.isEmpty(goToNasAddress) && TextUtils.isEmpty(mHostName));

        if (isParamsValid) {
            Map<String, String> headers = new HashMap<>();
            BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
            String cookieValue = businessManager.wanSessionManager.getSessionToken();
            headers.put(WebManagementConstants.COOKIE_HEADER_PARAM, cookieValue);


            GoToNasWebApiRequest request = new GoToNasWebApiRequest(mHostName, HttpMethod.GET, getEndpointPath());

            request.setHeaders(headers);
            request.setProtocol(WebManagementConstants.PROTOCOL_HTTPS);

            return request;
        } else {
            logError(LOG_TAG, new InvalidParameterException("GoToNasApiConsumer : Create Request - invalid params"));
            return null;
        }
    }
}
