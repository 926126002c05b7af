package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * All values are raw ints with no range check. A failed or missing read leaves 0, the same as a
 * real zero.
 */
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
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);
        if (isSuccess()) {
            ac data = getData(responseObject);
            if (data != null) {
                if (data.a("charging")) {
                    charging = data.c("charging").i();
                }
                if (data.a("chargedPercentage")) {
                    chargedPercentage = data.c("chargedPercentage").i();
                }
                if (data.a("fullCharged")) {
                    fullCharged = data.c("fullCharged").i();
                }
            }
        }
    }
}
