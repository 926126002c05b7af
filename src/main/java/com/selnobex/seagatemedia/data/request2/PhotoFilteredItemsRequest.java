package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.response.FileReadListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;

import java.util.List;

/**
 * Gets the filtered photo items using API end point
 */
@ApiEndpoint(path="getFilteredItems")
public class PhotoFilteredItemsRequest extends FilteredRequest {

    @Override
    public BaseResponse getResponse() {
        return getPhotoFilteredItemsResponse();
    }

    public PhotoFilteredItemsRequest(LoadParams params, int start, int count,
            List<ServerFilterCategory> filters, String artist) {
        // Media type is fixed to PHOTO on the same getFilteredItems endpoint used for music.
        super(params, start, count, MediaType.PHOTO, filters, artist);
    }    

    /**
     * Created on first call and reused; photo results use FileReadListResponse, not the music
     * FileDirectListResponse.
     */
    public FileReadListResponse getPhotoFilteredItemsResponse() {
        if (mResponse == null) {
            mResponse = new FileReadListResponse();
        }
        return (FileReadListResponse) mResponse;
    }
}
