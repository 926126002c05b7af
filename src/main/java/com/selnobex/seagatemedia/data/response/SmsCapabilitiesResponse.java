/*
 * On success, maps the entire reply object onto SmsCapabilities with Gson, not a nested data
 * object, so the bean's fields must match top-level keys of the reply.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.data.beans.json.SmsCapabilities;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class SmsCapabilitiesResponse extends ApiResponse {

    private SmsCapabilities smsCapabilities;

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            smsCapabilities = new Gson().fromJson(responseObject, SmsCapabilities.class);
        }
    }

    public SmsCapabilities getSmsCapabilities() {
        return smsCapabilities;
    }
}
