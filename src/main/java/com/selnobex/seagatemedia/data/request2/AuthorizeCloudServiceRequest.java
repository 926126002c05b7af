/*
 * Sends a GET that gives the NAS a cloud service's token set for one service ID. The constructor
 * copies the access token, the refresh token and the seconds until expiry out of the token bean,
 * and keeps the refresh token in PreferenceStore so a later token without one reuses the stored
 * value. onBeforeExecute turns these fields into query parameters and converts the relative expiry
 * into an absolute UTC timestamp. The reply is parsed into a RawJsonResponse that is created on
 * first use.
 */
package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.beans.json.GoogleDriveToken;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.RawJsonResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Authorizes certain cloud service on NAS
 * 
 */
@ApiEndpoint(path = "authorizeCloudService")
public class AuthorizeCloudServiceRequest extends ApiRequest {

    private int serviceId;

    private String accessToken;

    private String refreshToken;

    /**
     * Holds the decimal string of the seconds-until-expiry count, not a timestamp; formatExpiry
     * converts it when the request is built.
     */
    private String tokenExpiry;

    /**
     * @param gSt Token holding the access token, the refresh token and the
     *            number of seconds until the access token expires. If it has no
     *            refresh token, the stored one is used.
     * @param serviceId ID of the cloud service for which authorization token is provided.
     */
    public AuthorizeCloudServiceRequest(GoogleDriveToken gSt, int serviceId) {
        accessToken = gSt.getAccessToken();
        refreshToken = gSt.getRefreshToken();
        tokenExpiry = String.valueOf(gSt.getExpiresIn());
        this.serviceId = serviceId;

        final PreferenceStore prefs = ServiceLocator.get(PreferenceStore.class);

        // A non-empty refresh token overwrites the stored one. An empty or null one is replaced by
        // the stored value, or by "" when nothing was stored, and in that case onBeforeExecute
        // leaves refresh_token out.
        if (!TextUtils.isEmpty(refreshToken)) {
            prefs.putString("refresh_token", refreshToken);
        } else {
            refreshToken = prefs.getStringWithDefault(
                    "refresh_token", "");
        }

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
        // A TreeMap keeps its keys sorted, so the parameters come out as refresh_token, serviceID,
        // sma_auth, token, token_expiry.
        Map<String, String> parameters = new TreeMap<String, String>();

        parameters.put("serviceID", String.valueOf(serviceId));
        parameters.put("token", accessToken);

        if (!TextUtils.isEmpty(tokenExpiry)) {
            parameters.put("token_expiry", formatExpiry(tokenExpiry));
        }

        if (!TextUtils.isEmpty(refreshToken)) {
            parameters.put("refresh_token", refreshToken);
        }

        parameters.put("sma_auth", "1");

        queryParams = encodeParams(parameters);
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    private String formatExpiry(String expiresIn){

        // The expiry counts from when this runs in onBeforeExecute, not from when the token was
        // issued. For "3600" the result is the current UTC time plus one hour, written with a
        // literal T and Z. A non-numeric string throws NumberFormatException here.
        int expires = Integer.parseInt(expiresIn);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.SECOND, expires);

        Date date = new Date();
        date.setTime(c.getTimeInMillis());

        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

        // Formatting in UTC is what makes the literal Z suffix correct; the device's default zone
        // would shift the hour.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        return format.format(date);
    }

    public RawJsonResponse getOrCreateResponse() {
        // The response is created once and reused, so later getResponse calls return the same
        // parsed object.
        if (mResponse == null) {
            mResponse = new RawJsonResponse();
        }
        return (RawJsonResponse) mResponse;
    }
}
