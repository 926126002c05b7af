/*
 * Reply whose parsing is done entirely by the base class; it adds no fields of its own.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class EmptyResponse extends ApiResponse {

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
    }
}
