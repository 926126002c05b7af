package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Switches the edit mode of the music playlists of a category.
 */
@ApiEndpoint(path = "editPlaylist")
public class MusicPlaylistsTask extends ApiRequest {

    private final int mode;
    private final String category;

    public MusicPlaylistsTask(int mode, String category) {
        this.mode = mode;
        this.category = category;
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
        params.put("mode", String.valueOf(mode));
        if (category != null) {
            params.put("category", category);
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
