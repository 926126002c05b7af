package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class RawJsonResponse extends ApiResponse {

    private String rawJson;

    /**
     * rawJson holds the whole response as text after success, and null otherwise.
     */
    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            rawJson = responseObject.toString();
        }
    }
}
