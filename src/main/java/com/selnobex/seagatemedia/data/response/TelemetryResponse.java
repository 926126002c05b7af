/*
 * Reads the integer telemetry value from the top level of a successful reply; on a fresh instance
 * getTelemetry returns 0 when the key is absent or the reply failed.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

public class TelemetryResponse extends ApiResponse {
    private int telemetry;

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess() && response.has("telemetry")) {
            telemetry = response.getAsJsonPrimitive("telemetry").getAsInt();
        }
    }

    public int getTelemetry() {
        return telemetry;
    }
}
