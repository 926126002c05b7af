package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.businesscommon.types.PowerState;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * security stays null unless the call succeeded and both guards passed.
 */
public class SecurityStatusResponse extends ApiResponse {
    private PowerState security;

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess() && responseObject.a("data")) {
            ac data = responseObject.b("data").s();
            if (data.a("security-enabled")) {
                security = PowerState.fromValue(data.c("security-enabled").i());
            }
        }
    }

    public PowerState getSecurity() {
        return security;
    }
}
