/*
 * Reads the charging state, charge percentage and full-charge flag as plain integers from the
 * "data" object of a successful reply. A missing key leaves its field at its previous value, which
 * is 0 on a fresh instance.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class BatteryStatusResponse extends ApiResponse {

    private int charging;
    private int chargedPercentage;
    private int fullCharged;

    public int getCharging() {
        return charging;
    }

    public int getChargedPercentage() {
        return chargedPercentage;
    }

    public int getFullCharged() {
        return fullCharged;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            // getData returns null when there is no usable data object, and then all three fields
            // are skipped.
            JsonObject data = getData(responseObject);
            if (data != null) {
                if (data.has("charging")) {
                    charging = data.getAsJsonPrimitive("charging").getAsInt();
                }
                if (data.has("chargedPercentage")) {
                    chargedPercentage = data.getAsJsonPrimitive("chargedPercentage").getAsInt();
                }
                if (data.has("fullCharged")) {
                    fullCharged = data.getAsJsonPrimitive("fullCharged").getAsInt();
                }
            }
        }
    }
}
