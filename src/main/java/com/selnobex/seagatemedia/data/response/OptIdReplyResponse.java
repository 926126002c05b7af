package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * optId stays "" unless the call succeeded, data was non-null and the optID guard passed.
 */
public class OptIdReplyResponse extends ApiResponse {

    private String optId = "";

    public String getOptId() {
        return optId;
    }

    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);

        if (isSuccess()) {
            ac data = getData(responseObject);

            if (data != null) {
                if (data.a("optID")) {
                    optId = data.c("optID").c();

                }
            }
        }
    }

}
