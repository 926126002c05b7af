/*
 * Reads service state flags from a successful reply: a top-level status number and, inside a
 * services object, the samba, concurrent and miniDLNA numbers. Each flag is true only when its
 * value is exactly 1, so 0, 2 and -1 all read as false.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 *  Response to services status.
 */
public class ServiceStatusResponse extends ApiResponse {

    private boolean status;

    private boolean samba;

    private boolean concurrent;

    private boolean miniDLNA;

    /**
     * Reports the top-level status flag, which is false when the reply fails or status is missing.
     */
    public boolean isEcoModeOn() {
        return status;
    }

    public boolean getSamba() {
        return samba;
    }

    public boolean getMiniDlna() {
        return miniDLNA;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject dataObj = getData(response);
            if (dataObj != null) {
                if (dataObj.has("status")) {
                    status = (dataObj.getAsJsonPrimitive("status").getAsInt() == 1);
                }
                if (dataObj.has("services")) {
                    // services must be an object; any of its three keys may be absent, and that
                    // flag then keeps its previous value.
                    JsonObject serviceObj = dataObj.getAsJsonObject("services");
                    if (serviceObj.has("samba")) {
                        samba = (serviceObj.getAsJsonPrimitive("samba").getAsInt() == 1);
                    }
                    if (serviceObj.has("concurrent")) {
                        concurrent = (serviceObj.getAsJsonPrimitive("concurrent").getAsInt() == 1);
                    }
                    if (serviceObj.has("miniDLNA")) {
                        miniDLNA = (serviceObj.getAsJsonPrimitive("miniDLNA").getAsInt() == 1);
                    }
                }
            }
        }
    }
}
