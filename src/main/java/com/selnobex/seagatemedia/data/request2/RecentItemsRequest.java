/*
 * Sends one GET to the recent-items endpoint with a type string and an item count. It parses the
 * result into a TypedFileListResponse bound to the ContentSection named by that type, created on
 * first access and reused afterwards.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.response.TypedFileListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

@ApiEndpoint(path = "getRecentItems")
public class RecentItemsRequest extends ApiRequest {

    private String type;
    private int count;

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * type must be non-null and exactly match a ContentSection constant name. retryIfAllowed
     * converts it with ContentSection.valueOf, which throws otherwise.
     */
    public RecentItemsRequest(String type, int count) {
        this.type = type;
        this.count = count;
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Yields 4 when neither LAN nor WAN access is available, otherwise 10.
        return !isLanAccessible() && !isWanAccessible() ? 4 : 10;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        if (type != null) {
            params.put("type", type);
        }
        params.put("count", String.valueOf(count));

        queryParams = encodeParams(params);
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    public TypedFileListResponse retryIfAllowed() {
        if (mResponse == null) {
            // The section is fixed from type when the response is first created.
            mResponse = new TypedFileListResponse(ContentSection.valueOf(type));
        }
        return (TypedFileListResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

}
