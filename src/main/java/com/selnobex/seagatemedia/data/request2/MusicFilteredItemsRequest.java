package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.response.FileDirectListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.List;

/**
 * Gets the filtered music Items using API end point
 */
@ApiEndpoint(path="getFilteredItems")
public class MusicFilteredItemsRequest extends FilteredRequest {

    @Override
    public BaseResponse getResponse() {
        return getFilteredItemsResponse();
    }

    public MusicFilteredItemsRequest(LoadParams params, int start, int count, List<ServerFilterCategory> filters,
            String artist) {
        // Media type is fixed to MUSIC; the same getFilteredItems endpoint serves photos with
        // MediaType.PHOTO.
        super(params, start, count, MediaType.MUSIC, filters, artist);
    }    

    /**
     * Created on first call and reused; music results use FileDirectListResponse.
     */
    public FileDirectListResponse getFilteredItemsResponse() {
        if (mResponse == null) {
            mResponse = new FileDirectListResponse();
        }
        return (FileDirectListResponse) mResponse;
    }
}
