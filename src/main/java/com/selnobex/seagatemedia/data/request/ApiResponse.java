package com.selnobex.seagatemedia.data.request;

import com.google.a.ac;
import com.google.a.ae;
import com.google.a.af;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.data.task.HttpResponse2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;

import java.util.logging.Level;

/**
 * Status comes from two sources: the "stat" string returned by getStatus2, which is "ok" when
 * absent, and the ErrorCode2 returned by getStatus.
 */
public class ApiResponse extends HttpResponse2 {

    private String status = "ok";
    private ApiErrorCode apiError;

    @Override
    public void setBody(byte[] body) {
        try {
            String input = new String(body);
            ac jobj = new af().a(input).s();
            parseResponse(jobj);
        } catch (ae e) {
            AppLogger.getInstance().logMessage(Level.SEVERE, "Cannot parse received data");
            setErrorException(e);
        }
    }

    public void parseResponse(ac jsonObject) {
        AppLogger.getInstance().logMessage(Level.INFO, "Parsing JsonObject response.");
        // A normalized response carries code 5003 (SMS_VIA_TAPPIN_UNAVAILABLE).
        // isServiceUnavailable reports that code, so ApiRequest retries the request.
        if (isMalformed(jsonObject)) {
            AppLogger.getInstance().logMessage(Level.WARNING, "Server response has incorrect format, needs to be reformatted !!");
            if (AppLogger.isLoggingBlocked() || !isSilent()) { AppLogger.getInstance().logMessage(Level.WARNING, jsonObject.toString()); }
            jsonObject = normalizeResponse(jsonObject);
            AppLogger.getInstance().logMessage(Level.WARNING, "Server response reformatted :");
            if (AppLogger.isLoggingBlocked() || !isSilent()) { AppLogger.getInstance().logMessage(Level.WARNING, jsonObject.toString()); }
        }

        if (jsonObject.a("stat")) {
            status = jsonObject.c("stat").c();
        }

        if (jsonObject.a("code")) {
            // This is null when the code has no constant.
            apiError = ApiErrorCode.fromJson(jsonObject);
            // The NETWORK_SECURITY_CHANGED_BY_OTHER_PROCESS UI event is dispatched only on this
            // non-silent path.
            if (AppLogger.isLoggingBlocked() || !isSilent()) {
                AppLogger.getInstance().logMessage(Level.WARNING, "Api Error occurred SMS ApiResponse");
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
        return (this.getErrorException() instanceof ae);
    }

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

    public boolean isServiceUnavailable() {
        if (apiError != null) {
            switch (apiError) {
                case SMS_VIA_TAPPIN_UNAVAILABLE:
                    return true;
                default:
                    break;
            }
        }

        // The API error is checked first. A null ErrorCode2 counts as not unavailable.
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
     * A response is malformed only when a() holds for all of "error", "stat" and "code". A null
     * object is never malformed.
     */
    private boolean isMalformed(ac jsonObject) {
        return jsonObject != null
                && jsonObject.a("error")
                && jsonObject.a("stat")
                && jsonObject.a("code");
    }

    /**
     * Builds a new object, so only stat, code and message are carried over. If an ae is thrown,
     * the original object is returned unchanged.
     */
    protected ac normalizeResponse(ac jsonObject) {
        ac result = new ac();

        try {
            result.a("stat", "failed");
            result.a("code", ApiErrorCode.SMS_VIA_TAPPIN_UNAVAILABLE.getCode());
            if (jsonObject.a("error")) {
                result.a("message", jsonObject.c("error").c());
            }
        } catch (ae e) {
            e.printStackTrace();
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
        // An unrecognised code leaves apiError null, so such a response can still count as
        // success.
        return super.isSuccess() && (apiError == null);
    }

    public ac getData(ac jsonObject) {
        if (jsonObject.a("data")) {
            return jsonObject.e("data");
        }
        return null;
    }

    public String getStatus2() {
        return status;
    }

    public ApiErrorCode getApiError() {
        return apiError;
    }
}
