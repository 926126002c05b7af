/*
 * Parses a JSON-like array of capability names into a list and answers exact-match lookups. An
 * empty or null input leaves the list null, so every lookup returns false.
 */
package com.selnobex.seagatemedia.business.service.webapi.dto;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebApiCapabilities extends BaseResponse {

    private List<String> mCapabilities;

    public WebApiCapabilities(String result) {
        if (!TextUtils.isEmpty(result)) {
            mCapabilities = parseApiResponse(result);
        }
    }

    private List<String> parseApiResponse(String result) {
        // Strips brackets, quotes and every space before splitting on commas. Example: ["a", "b"]
        // becomes a,b and then the list [a, b]. A name containing spaces is therefore stored
        // without them.
        String temp = result.replace("[", "");
        temp = temp.replace("\"", "");
        temp = temp.replace("]", "");
        temp = temp.replace(" ", "");
        String[] str = temp.split(",");
        List<String> list = null;
        // split drops trailing empty strings, so input "[,]" becomes "," and yields an empty
        // array, which leaves the list null. Input "[]" yields [""].
        if (str.length > 0) {
            list = new ArrayList<>();
            Collections.addAll(list, str);
        }
        return list;
    }

    public boolean isCapabilitySupported(String feature) {
        if (mCapabilities != null) {
            for (String s : mCapabilities) {
                if (s.equals(feature)) {
                    return true;
                }
            }
        }

        return false;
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
