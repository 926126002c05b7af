package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.Status;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Overrides base error handling to return false and do nothing else.
 */
public class DeviceInfoStatusResponse extends ApiResponse {

    private Info info;
    private Status status;

    @Override
    public boolean handleError() {
        return false;
    }

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            // Both info and status are deserialised whenever data is non-null. Both stay null on
            // failure.
            ac data = getData(responseObject);
            if (data != null) {
                info = new n().a(data.b("info"), Info.class);
                status = new n().a(data.b("status"), Status.class);
            }
        }
    }
}
