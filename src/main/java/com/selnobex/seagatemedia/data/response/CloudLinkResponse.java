package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.beans.json.CloudService;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Cloud link response.
 */
public class CloudLinkResponse extends ApiResponse {

    private CloudService cloudService;

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        // Read without an isSuccess check; cloudService stays null unless the guard passes for
        // both isLinked and email.
        ac dataObj = getData(response);
        if (dataObj != null) {
            if (dataObj.a("isLinked") && dataObj.a("email")) {
                cloudService = new CloudService(dataObj.c("isLinked").i(), dataObj.c("email").c());
            }

        }

    }

    public CloudService getCloudService() {
        return cloudService;
    }

}
