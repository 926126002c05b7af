/*
 * Holds device info and status read from a successful reply, together with the UPnPDevice given at
 * construction, which getListener returns unchanged. parseResponse maps the info and status
 * members of the data object with Gson.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.Status;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;

public class InfoStatusResponse extends ApiResponse {
    private Info info;
    private Status status3;

    private UPnPDevice listener;

    public InfoStatusResponse(UPnPDevice listener) {
        this.listener = listener;
    }

    public Info getInfo() {
        return info;
    }

    public UPnPDevice getListener() {
        return listener;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            JsonObject data = getData(response);
            if (data != null) {
                Gson gson = new Gson();
                // A missing info member makes data.get return null, and Gson maps a null element
                // to null, so info is then null.
                info = gson.fromJson(data.get("info"), Info.class);
                status3 = gson.fromJson(data.get("status"), Status.class);
            }
        }
    }
}
