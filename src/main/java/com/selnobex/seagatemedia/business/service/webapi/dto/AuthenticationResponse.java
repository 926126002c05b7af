/*
 * Turns a JSON body of the form {code, message, data: {token}} into the raw bytes of the token.
 * The whole parse runs once in the constructor. Any failure leaves the token null, so getAuthToken
 * returning null means no token was obtained.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.log.AppLogger;

import java.lang.reflect.Type;
import java.util.logging.Level;

public class AuthenticationResponse extends BaseResponse {

    private static final String LOG_TAG = AuthenticationResponse.class.getSimpleName();

    private byte[] mToken;

    public AuthenticationResponse(String jsonResponse) {
        mToken = getTokenData(jsonResponse);
    }

    public byte[] getAuthToken() {
        return mToken;
    }

    private byte[] getTokenData(String jsonResponse) {
        byte[] token = null;
        try {
            // The anonymous TypeToken subclass keeps the generic argument TokenResponse, so Gson
            // knows what type to build for the data field.
            Type wmResponse = new TypeToken<WebManagementResponse<TokenResponse>>() {
            }.getType();
            WebManagementResponse<TokenResponse> r =
                    new Gson().fromJson(jsonResponse, wmResponse);
            // Gson returns null for empty input, so r is checked before use.
            if (r != null) {
                if (r.data != null) {
                    // Uses the platform default charset. If data is present but token is missing,
                    // this throws a NullPointerException, which the catch below logs, and the
                    // token stays null.
                    token = r.data.token.getBytes();
                } else {
                    logError(new Exception("Failed to retrieve token date! Error message: " + r
                            .message));
                }
            }
        } catch (JsonSyntaxException e) {
            logError(e);
        } catch (Exception e) {
            logError(e);
        }
        return token;
    }

    private void logError(Exception e) {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance()
                    .logWithPrefix(LOG_TAG, Level.SEVERE, e.getMessage(), e);
        }
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }

}
