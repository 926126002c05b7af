/*
 * Maps a successful reply into a GoogleDriveToken. Unlike the paged responses, Gson reads the
 * whole response object rather than a data member, and the result is kept in token for getToken.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.GoogleDriveToken;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class GoogleDriveTokenResponse extends ApiResponse {

    /**
     * Stays null until a successful, non-null response has been parsed, so callers of getToken
     * must allow for null.
     */
    GoogleDriveToken token;

    public GoogleDriveToken getToken() {
        return token;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()&& response!=null) {
            if (AppLogger.isLoggingBlocked()) {
                // The response carries the token itself, so only its arrival is logged
                AppLogger.getInstance().logWithTag(GoogleDriveTokenResponse.class.getSimpleName(), Level.WARNING, "Google Drive token response received");
            }
            Gson gsonFactory = new Gson();
            token = gsonFactory.fromJson(response, GoogleDriveToken.class);
        }
    }
}
