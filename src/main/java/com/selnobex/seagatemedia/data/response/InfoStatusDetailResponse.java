/*
 * Maps the "info" and "status" objects from a successful reply's data onto Info and Status beans
 * via Gson, and exposes the status through getDeviceStatus.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.Status;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class InfoStatusDetailResponse extends ApiResponse {

    private Status deviceStatus;
    private Info info;

    public Info getInfo() {
        return info;
    }

    public Status getDeviceStatus() {
        return deviceStatus;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            JsonObject data = getData(responseObject);
            if (data != null) {
                // A missing key gives a null element, which Gson maps to null, so either field can
                // still be null after a successful parse.
                info = new Gson().fromJson(data.get("info"), Info.class);
                deviceStatus = new Gson().fromJson(data.get("status"), Status.class);
            }
        }
    }
}
