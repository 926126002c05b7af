package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts one view of an item on the drive.
 */
@ApiEndpoint(path = "views")
public class ViewsRequest extends ApiRequest {

    private final ContentSection section;
    private final String url;

    public ViewsRequest(ContentSection section, String url) {
        this.section = section;
        this.url = url;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        if (section != null) {
            params.put("type", section.name());
        }
        if (url != null) {
            params.put("url", url);
        }
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
