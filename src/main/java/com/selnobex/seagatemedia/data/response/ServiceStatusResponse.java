package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 *  Response to services status.
 */
public class ServiceStatusResponse extends ApiResponse {

    /**
     * All flags default to false and keep that value when isSuccess is false or getData returns
     * null.
     */
    private boolean status;

    private boolean samba;

    private boolean concurrent;

    private boolean miniDLNA;

    public boolean getStatus() {
        return status;
    }

    public boolean getSamba() {
        return samba;
    }

    public boolean getMiniDlna() {
        return miniDLNA;
    }

    @Override
    public void parseResponse(ac response) {
        super.parseResponse(response);

        if (isSuccess()) {
            ac dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.a("status")) {
                    // Only the value 1 counts as true; 0 or any other number gives false.
                    status = (dataObj.c("status").i() == 1);
                }
                if (dataObj.a("services")) {
                    ac serviceObj = dataObj.e("services");
                    if (serviceObj.a("samba")) {
                        samba = (serviceObj.c("samba").i() == 1);
                    }
                    if (serviceObj.a("concurrent")) {
                        concurrent = (serviceObj.c("concurrent").i() == 1);
                    }
                    if (serviceObj.a("miniDLNA")) {
                        miniDLNA = (serviceObj.c("miniDLNA").i() == 1);
                    }
                }
            }
        }
    }
}
