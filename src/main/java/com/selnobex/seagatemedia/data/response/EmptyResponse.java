package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Only base status parsing is done. This class has no payload fields.
 */
public class EmptyResponse extends ApiResponse {

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
    }
}
