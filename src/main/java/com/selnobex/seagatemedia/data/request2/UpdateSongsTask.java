package com.selnobex.seagatemedia.data.request2;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the items of a playlist (form body).
 */
@ApiEndpoint(path = "updatePlaylist")
public class UpdateSongsTask extends ApiRequest {

    private final List<String> ids;
    private final String name;
    private final int rank;

    public UpdateSongsTask(List<String> ids, String name, int rank) {
        this.ids = ids;
        this.name = name;
        this.rank = rank;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void onBeforeExecute() {
        Map<String, String> params = new LinkedHashMap<>();
        JsonArray items = new JsonArray();
        for (String id : ids) {
            items.add(new JsonPrimitive(id));
        }
        params.put("name", name);
        params.put("rank", String.valueOf(rank));
        params.put("songs", items.toString());
        requestBody = encodeParams(params).getBytes();
    }

    @Override
    public BaseResponse getResponse() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return mResponse;
    }
}
