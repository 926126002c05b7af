package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Base parsing runs first, so isSuccess reflects this response before optID is read.
 */
public class OptIdStatusResponse extends ApiResponse {

    private String optId = "";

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
