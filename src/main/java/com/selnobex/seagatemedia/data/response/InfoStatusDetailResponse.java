package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.selnobex.seagatemedia.data.beans.json.Info;
import com.selnobex.seagatemedia.data.beans.json.Status;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * info and deviceStatus are both null until a successful response with non-null data is parsed.
 */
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
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {
                info = new n().a(data.b("info"), Info.class);
                deviceStatus = new n().a(data.b("status"), Status.class);
            }
        }
    }
}
