/*
 * Scans a reply for decimal numbers and keeps them as supported API versions. isVersionSupported
 * then checks a float against that list. An empty reply leaves the list null, and every check
 * returns false.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebApiVersions extends BaseResponse {

    private static final String TAG = WebApiVersions.class.getSimpleName();
    private List<Float> mSupportedApiVersions;

    public WebApiVersions(String result) {
        if (!TextUtils.isEmpty(result)) {
            mSupportedApiVersions = parseApiResponse(result);
        }
    }

    public boolean isVersionSupported(float apiVersion) {
        if (mSupportedApiVersions != null) {
            // The float is boxed to Float, and contains uses Float.equals. So 1.0f matches both
            // "1.0" and "1" in the reply, but 1.1f must match exactly the value parsed from "1.1".
            return mSupportedApiVersions.contains(apiVersion);
        }
        return false;
    }

    private List<Float> parseApiResponse(String result) {
        List<Float> supportedApiVersions = new ArrayList<>();
        // Matches digits with an optional fractional part, taking every number anywhere in the
        // text. Example: {"supported_versions":["1.0","2.5"]} gives [1.0, 2.5], and a stray "v3"
        // would also add 3.0.
        Pattern floatPattern = Pattern.compile("[0-9]*\\.?[0-9]+");
        Matcher floatMatcher = floatPattern.matcher(result);

        try {
            while (floatMatcher.find()) {
                supportedApiVersions.add(Float.valueOf(floatMatcher.group()));
            }
        } catch (NumberFormatException e) {
            AppLogger.getInstance().logWithPrefix(TAG,
                    Level.SEVERE,
                    "String does not contain parsable Float number when parsing supported_versions response",
                    e);
        }

        return supportedApiVersions;
    }

    /**
     * Gets the default error code to use if an error code cannot be determined
     * from the response content.
     *
     * @return null; no default error code is set
     */
    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }
}
