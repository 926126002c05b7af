/*
 * Turns a JSON reply body from the drive into response state that ApiRequest.handleResponse
 * inspects to choose between publishing and retrying. setBody parses the bytes and passes the
 * object to parseResponse, which first rewrites error-only replies into the stat/code/message
 * shape, then records the "stat" string and looks up the API error code. Parse failures are kept
 * as a JsonParseException for hasParseException, and a recognized API error makes isSuccess false
 * even when the transport succeeded.
 */
package com.selnobex.seagatemedia.data.request;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.data.task.HttpResponse2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

import java.util.logging.Level;

/**
 * Status comes from two sources: the "stat" string returned by getStat, which is "ok" when
 * absent, and the ErrorCode2 returned by getStatus.
 */
public class ApiResponse extends HttpResponse2 {

    /**
     * Holds the raw "stat" value, which does not feed into isSuccess, so a reply whose stat is not
     * "ok" still succeeds when it has no recognized code.
     */
    private String status = "ok";
    private ApiErrorCode apiError;
    /** Set on requests that make the drive drop the connection (a Wi-Fi password change). */
    private boolean connectionLossExpected;

    @Override
    public void setBody(byte[] body) {
        try {
            // Decodes with the platform default charset.
            String input = new String(body);
            JsonObject jobj = new JsonParser().parse(input).getAsJsonObject();
            parseResponse(jobj);
        } catch (JsonParseException | IllegalStateException e) {
            AppLogger.getInstance().logMessage(Level.SEVERE, "Cannot parse received data");
            // getAsJsonObject throws IllegalStateException when the body is valid JSON but not an
            // object, such as an array; wrapping it keeps hasParseException true for both kinds of
            // failure.
            setErrorException(e instanceof JsonParseException ? e : new JsonParseException(e));
        }
    }

    public void parseResponse(JsonObject jsonObject) {
        AppLogger.getInstance().logMessage(Level.INFO, "Parsing JsonObject response.");
        if (isMalformed(jsonObject)) {
            AppLogger.getInstance().logMessage(Level.WARNING, "Server response has incorrect format, needs to be reformatted !!");
            if (AppLogger.isLoggingBlocked() || !isSilent()) { AppLogger.getInstance().logMessage(Level.WARNING, jsonObject.toString()); }
            // An error-only reply such as {"error":"offline"} becomes
            // {"stat":"failed","code":5003,"message":"offline"}, so the lookup below yields
            // SMS_VIA_TAPPIN_UNAVAILABLE and isServiceUnavailable later reports true.
            jsonObject = normalizeResponse(jsonObject);
            AppLogger.getInstance().logMessage(Level.WARNING, "Server response reformatted :");
            if (AppLogger.isLoggingBlocked() || !isSilent()) { AppLogger.getInstance().logMessage(Level.WARNING, jsonObject.toString()); }
        }

        if (jsonObject.has("stat")) {
            status = jsonObject.getAsJsonPrimitive("stat").getAsString();
        }

        if (jsonObject.has("code")) {
            apiError = ApiErrorCode.fromJson(jsonObject);
            // The detailed log line and the UI event are produced only when
            // AppLogger.isLoggingBlocked() is true or isSilent() is false; otherwise only a
            // generic line is written.
            if (AppLogger.isLoggingBlocked() || !isSilent()) {
                AppLogger.getInstance().logMessage(Level.WARNING, "Api Error occurred SMS ApiResponse");
                // The event needs a current screen; when there is none, it is skipped.
                if( apiError == ApiErrorCode.NETWORK_SECURITY_CHANGED_BY_OTHER_PROCESS
                    && null != BaseActivity.getCurrentScreen() ) {
                    BaseActivity.getCurrentScreen().dispatchUiEvent(BusEvents.UiEvent.UI_ERROR_UANBLE_JOIN, null);
                }
            } else {
                AppLogger.getInstance().logMessage(Level.WARNING, "Api Error occurred : code hidden");
            }
        }
    }

    public boolean hasParseException() {
        return (this.getErrorException() instanceof JsonParseException);
    }

    /**
     * True only for codes 80 and 81; ApiRequest may retry these before publishing.
     */
    public boolean isDatabaseError() {
        if (apiError != null) {
            switch (apiError) {
                case DATABASE_NOT_INITIALIZED:
                case DATABASE_QUERY_FAILED:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }

    /**
     * Code 5003 counts as unavailable directly; any other API error falls through to the transport
     * status, where SERVICE_UNAVAILABLE or INTERNAL_SERVER_ERROR also count.
     */
    public boolean isServiceUnavailable() {
        if (apiError != null) {
            switch (apiError) {
                case SMS_VIA_TAPPIN_UNAVAILABLE:
                    return true;
                default:
                    break;
            }
        }

        ErrorCode2 status = getStatus();
        if (null != status) {
            switch (status) {
                case SERVICE_UNAVAILABLE:
                case INTERNAL_SERVER_ERROR:
                    return true;
                default:
                    return false;
            }
        }

        return false;
    }



    /**
     * A response is malformed when it has "error" but neither "stat" nor "code". A null
     * object is never malformed.
     */
    private boolean isMalformed(JsonObject jsonObject) {
        return jsonObject != null
                && jsonObject.has("error")
                && !jsonObject.has("stat")
                && !jsonObject.has("code");
    }

    protected JsonObject normalizeResponse(JsonObject jsonObject) {
        JsonObject result = new JsonObject();

        try {
            result.addProperty("stat", "failed");
            result.addProperty("code", ApiErrorCode.SMS_VIA_TAPPIN_UNAVAILABLE.getCode());
            if (jsonObject.has("error")) {
                result.addProperty("message", jsonObject.getAsJsonPrimitive("error").getAsString());
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
            // On failure the original object is returned unchanged.
            result = jsonObject;
        }

        return result;
    }

    @Override
    public void setStatus(ErrorCode2 status) {
        super.setStatus(status);
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }

    @Override
    public void setErrorException(Exception errorException) {
        super.setErrorException(errorException);
    }

    @Override
    public boolean isSuccess() {
        // A transport success with {"code":81} yields false, but an unknown number such as 999
        // leaves apiError null, so the result stays true.
        return super.isSuccess() && (apiError == null);
    }

    public JsonObject getData(JsonObject jsonObject) {
        if (jsonObject.has("data")) {
            return jsonObject.getAsJsonObject("data");
        }
        return null;
    }

    public void setConnectionLossExpected(boolean connectionLossExpected) {
        this.connectionLossExpected = connectionLossExpected;
    }

    /**
     * Logs a failed reply. Returns whether the drive named the error (a known API error code).
     */
    public boolean handleError() {
        AppLogger.getInstance().logMessage(Level.WARNING, "Request failed: status " + getStatus()
                + ", api error " + apiError + (connectionLossExpected ? " (connection loss expected)" : ""));
        // True only when the reply carried a recognized code; transport failures and unknown codes
        // return false.
        return apiError != null;
    }

    public String getStat() {
        return status;
    }

    public ApiErrorCode getApiError() {
        return apiError;
    }
}
