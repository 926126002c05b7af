/*
 * Classifies a data-rates reply into one of three states. READY is chosen when the data object has
 * "status". RESPONSE is chosen when it has "items", which are then parsed into SmsTrafficInfo
 * beans and appended to trafficInfos. ERROR is chosen otherwise, or when there is no data object.
 * After a failed call the state stays null. ResultState pairs each constant with a numeric code
 * and fills a code-to-constant map when the enum class loads.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.beans.json.SmsTrafficInfo;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Response containing data traffic rates
 */
public class DataRatesResponse extends ApiResponse {

    private List<SmsTrafficInfo> trafficInfos = new ArrayList<>();

    /**
     * Null until a successful reply has been parsed.
     */
    private ResultState state;

    public enum ResultState {
        READY(0),
        ERROR(1),
        RESPONSE(2);

        /**
         * Filled by the static block with every constant keyed by its code, for example 2 maps to
         * RESPONSE.
         */
        private static final Map<Integer, ResultState> codeLookup = new HashMap<>();
        private int code;

        static {
            for (ResultState resultState : EnumSet.allOf(ResultState.class)) {
                codeLookup.put(resultState.getCode(), resultState);
            }
        }

        ResultState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        // The whole raw reply is logged at INFO only when isLoggingBlocked() returns true.
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(
                    Level.INFO, "GetDataRatesResponse parseResponse " + response.toString());
        }
        if (isSuccess()) {
            JsonObject jsObj = getData(response);

            if (jsObj != null) {
                // "status" is checked first, so an object containing both "status" and "items"
                // yields READY and its items are not parsed.
                if (jsObj.has("status")) {
                    state = ResultState.READY;
                } else if (jsObj.has("items")) {
                    state = ResultState.RESPONSE;
                    trafficInfos.addAll(parseTrafficInfos(jsObj.getAsJsonArray("items")));
                } else {
                    state = ResultState.ERROR;
                }
            } else {
                state = ResultState.ERROR;
            }
        }
    }

    private List<SmsTrafficInfo> parseTrafficInfos(JsonArray trafficInfos) {
        // An empty default keeps the result non-null when the JSON array is missing.
        SmsTrafficInfo[] trafficArray = new SmsTrafficInfo[0];
        if (trafficInfos != null) {
            Gson gson = new Gson();
            trafficArray = gson.fromJson(trafficInfos, SmsTrafficInfo[].class);
        }
        return Arrays.asList(trafficArray);
    }

    public List<SmsTrafficInfo> getTrafficInfos() {
        return trafficInfos;
    }

    public ResultState getState() {
        return state;
    }
}
