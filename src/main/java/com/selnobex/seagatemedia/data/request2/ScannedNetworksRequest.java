/*
 * Fetches the scanned-networks list with a GET, optionally limited to one SSID. It lazily creates
 * a ScannedNetworksResponse that is told whether an SSID was supplied.
 */
package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ScannedNetworksResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.Map;
import java.util.TreeMap;

@ApiEndpoint(path = "get-scanned-networks")
public class ScannedNetworksRequest extends ApiRequest {

    private String ssid;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * The no-argument form leaves ssid null, so no ssid pair is sent and the response flag is
     * false.
     */
    public ScannedNetworksRequest() {
    }

    public ScannedNetworksRequest(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Yields 1 without LAN or WAN access and 7 with either, unlike the 4 and 10 used by the
        // media listing requests.
        return !isLanAccessible() && !isWanAccessible() ? 1 : 7;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new TreeMap<>();
        // An empty ssid is not sent. retryIfAllowed still passes true for it, because it checks
        // only for null.
        if (!TextUtils.isEmpty(ssid)) {
            params.put("ssid", ssid);
        }

        queryParams = encodeParams(params);
    }

    public ScannedNetworksResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new ScannedNetworksResponse(ssid != null);
        }
        return (ScannedNetworksResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
