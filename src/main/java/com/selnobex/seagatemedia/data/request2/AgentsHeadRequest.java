/*
 * Sends a HEAD request to the agents path of the configured server and exposes the result as a
 * body-less response. The server URL is captured once in the constructor. The priority depends on
 * whether LAN or WAN is reachable. The response object is created lazily and marked silent.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.config.AppConfig;
import com.selnobex.seagatemedia.data.response.EmptyBodyResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.HttpRequestTask;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class AgentsHeadRequest extends HttpRequestTask {

    /**
     * Read from the AppConfig in ServiceLocator when the object is built, so a later change to the
     * server URL does not affect this instance.
     */
    private String baseUrl;

    public AgentsHeadRequest() {
        super();
        baseUrl = ServiceLocator.get(AppConfig.class).getServerUrl();
    }

    @Override
    public String getPath() {
        return baseUrl + "/agents";
    }

    @Override
    public int getPriority() {
        // Priority is 1 when neither LAN nor WAN is reachable, and 7 otherwise.
        if (!isLanAccessible() && !isWanAccessible()) {
            return 1;
        } else {
            return 7;
        }
    }

    @Override
    public String getHttpMethod() {
        return "HEAD";
    }

    @Override
    protected boolean isLogBody() {
        return true;
    }

    @Override
    public BaseResponse getResponse() {
        return getAgentsHeadResponse();
    }

    public EmptyBodyResponse getAgentsHeadResponse() {
        // Created only on the first call and reused afterwards, so the silent flag is set once.
        // The cast below requires mResponse to hold an EmptyBodyResponse.
        if (mResponse == null) {
            mResponse = new EmptyBodyResponse();
            ((EmptyBodyResponse) mResponse).setSilent(true);
        }
        return (EmptyBodyResponse) mResponse;
    }
}
