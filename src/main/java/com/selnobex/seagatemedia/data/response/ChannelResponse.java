/*
 * Reads the numeric channel and the configured-channel string from a successful reply's data
 * object.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Response containing the channel and the configured channel
 */
public class ChannelResponse extends ApiResponse {

    private int channel;
    /**
     * Starts as an empty string rather than null, so the getter returns "" when the reply does not
     * supply the value.
     */
    private String configuredChannel = "";

    public ChannelResponse() {
        super();

        channel = 0;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        if (isSuccess()) {
            JsonObject jsObj = getData(response);
            if (jsObj != null) {
                // A data object without "channel" resets channel to 0, even if an earlier parse
                // had set it.
                channel = jsObj.has("channel") ? jsObj.get("channel").getAsInt() : 0;
                if (jsObj.has("configuredChannel")) {
                    configuredChannel = jsObj.get("configuredChannel").getAsString();
                }
            }
        }
    }

    public int getChannel() {
        return channel;
    }

    public String getConfiguredChannel() {
        return configuredChannel;
    }
}
