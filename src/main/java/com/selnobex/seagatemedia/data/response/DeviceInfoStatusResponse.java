/*
 * Maps the "info" and "status" objects of a successful reply onto Info and Status beans with Gson,
 * and overrides handleError so it returns false.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.Status;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class DeviceInfoStatusResponse extends ApiResponse {

    private Info info;
    private Status status;

    public Info getInfo() {
        return info;
    }

    public Status getDeviceStatus() {
        return status;
    }

    @Override
    public boolean handleError() {
        return false;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                // Gson returns null for a missing element, so an absent "info" or "status" key
                // leaves that field null instead of failing.
                info = new Gson().fromJson(data.get("info"), Info.class);
                status = new Gson().fromJson(data.get("status"), Status.class);
            }
        }
    }
}
