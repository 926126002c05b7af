/*
 * Sends a GET that sets a channel together with an API version taken from the app state for this
 * request class. The constructor records the channel and a version floored at 2. onBeforeExecute
 * builds the query from them. The reply goes into a lazily created EmptyResponse, and a timeout
 * value of 5000 is reported.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.EmptyResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "setChannel")
public class SetChannelRequest extends ApiRequest {

    /**
     * The constructor overwrites this default. A null channel would make onBeforeExecute throw at
     * equals.
     */
    private String channel = "";
    private float version;

    public SetChannelRequest(String channel) {
        this.channel = channel;
        // The version is read once here, so later changes to appState are not seen by this
        // request.
        BusinessManager bm = ServiceLocator.get(BusinessManager.class);
        // Lookup is keyed by the runtime class from getClass().
        float diapCurrentVersion = bm.appState.getApiVersion(getClass());
        // The version sent is never below 2.
        this.version = diapCurrentVersion < 2.0F ? 2.0F
                : diapCurrentVersion;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        // TreeMap sorts keys, so channel is encoded before version.
        Map<String, String> params = new TreeMap<>();
        // With an empty channel, no parameters are sent at all, not even version.
        if (!channel.equals("")) {
            params.put("channel", channel);
            // The int cast truncates: a stored version of 2.7 is sent as "2", and 3.0 as "3".
            params.put("version", "" + (int) version);
        }
        queryParams = encodeParams(params);
    }

    @Override
    public int getPriority() {
        // 1 when neither LAN nor WAN is reachable, 7 otherwise.
        if (!isLanAccessible() && !isWanAccessible()) {
            return 1;
        } else {
            return 7;
        }
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public EmptyResponse retryIfAllowed() {
        // Lazily created and reused across calls.
        if (mResponse == null) {
            mResponse = new EmptyResponse();
        }
        return (EmptyResponse) mResponse;
    }

    @Override
    public int getTimeout() {
        return 5000;
    }
}
