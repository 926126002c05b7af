/*
 * Pulls a redirect URL out of the "data" field of a JSON reply, once, in the constructor. If the
 * field is missing or the JSON fails to parse, the failure is logged and getResponseURL returns
 * null.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

import org.json.JSONObject;

public class GoToNasResponse extends BaseResponse {

    private static final String LOG_TAG = GoToNasResponse.class.getSimpleName();
    private String responseURL;

    public GoToNasResponse(String jsonResponse) {
        try {
            // Invalid or null JSON makes this throw. The catch below logs the message, and
            // responseURL stays null.
            JSONObject jObject = new JSONObject(jsonResponse);
            if (jObject.has("data")) {
                responseURL = jObject.getString("data");
            } else {
                log(Level.SEVERE, "Could not find redirect URL in response");
            }
            log(Level.INFO, responseURL);
        } catch (Exception e) {
            log(Level.SEVERE, e.getMessage());
        }
    }

    public String getResponseURL() {
        return responseURL;
    }

    private void log(Level level, String message) {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().logWithTag(LOG_TAG, level, message);
        }
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }
}
