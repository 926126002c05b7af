/*
 * Fetches the agent list with a GET to the agents path of the configured server and parses the
 * reply into a TappinAgentsResponse. The server URL is captured in the constructor, and a timeout
 * value of 5000 is reported. Priority depends on LAN/WAN reachability, and the response object is
 * created lazily and marked silent.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.response.TappinAgentsResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.HttpRequestTask;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class AgentsRequest extends HttpRequestTask {

    /**
     * Taken from AppConfig at construction, so this request keeps the URL that was current when it
     * was built.
     */
    private String baseUrl;

    public AgentsRequest() {
        super();
        baseUrl = ServiceLocator.get(AppConfig.class).getServerUrl();
    }

    @Override
    public String getPath() {
        return baseUrl + "/agents";
    }

    @Override
    public int getPriority() {
        // Returns 1 when neither network route is reachable, otherwise 7.
        if (!isLanAccessible() && !isWanAccessible()) {
            return 1;
        } else {
            return 7;
        }
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public BaseResponse getResponse() {
        return getAgentsResponse();
    }

    public TappinAgentsResponse getAgentsResponse() {
        // Made once and reused, so getResponse and getAgentsResponse share one object; the silent
        // flag is applied only at creation.
        if (mResponse == null) {
            mResponse = new TappinAgentsResponse();
            ((TappinAgentsResponse) mResponse).setSilent(true);
        }

        return (TappinAgentsResponse) mResponse;
    }
}
