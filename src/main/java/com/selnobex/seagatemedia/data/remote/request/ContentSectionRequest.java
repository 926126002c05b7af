package com.selnobex.seagatemedia.data.remote.request;

import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts one view of an item on firmware of the first generation.
 */
@ApiEndpoint(path = "views")
public class ContentSectionRequest extends ApiRequest {

    private final ContentSection section;
    private final String url;

    public ContentSectionRequest(ContentSection section, String url) {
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
            params.put("section", section.name());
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
