package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.ServerFileListResponse3;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists a page of the folders and files in one folder of the drive (folders first); the folder is
 * the url of the load parameters, else the key or path of their filter.
 * For firmware of the second satellite generation.
 */
@ApiEndpoint(path = "folderViewAllFiles")
public class SatelliteRequest extends ApiRequest {

    private final LoadParams params;
    private final int start;
    private final int count;

    public SatelliteRequest(LoadParams params, int start, int count) {
        this.params = params;
        this.start = start;
        this.count = count;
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
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        String url = this.params.getUrl() != null ? this.params.getUrl()
                : this.params.getFilter().key != null ? this.params.getFilter().key : this.params.getFilter().path;
        if (url != null) {
            params.put("url", url);
        }
        params.put("start", String.valueOf(start));
        params.put("count", String.valueOf(count));
        if (this.params.getSort() != null) {
            params.put("order", this.params.getSort().getDirection().name());
            params.put("orderby", this.params.getSort().getField().name());
        }
        queryParams = encodeParams(params);
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ServerFileListResponse3();
        }
        return mResponse;
    }
}
