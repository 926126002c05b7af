/*
 * Merges the results of many content types into one paged list. For each listed ContentType, a
 * SearchResponse parses the whole reply, and its count and items are added here.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.data.browse.query.ContentType;

/**
 * Server response collecting the items of every content type into one list.
 */
public class TypedItemResponse<E extends ServerItem> extends PagedListResponse<E> {

    @Override
    public void parseResponse(JsonObject json) {
        super.parseResponse(json);

        if (isSuccess() && json != null) {
            // The calls run in this fixed order, so items are grouped by type, with video first
            // and folder documents last. The json != null test keeps addTypeMeta from parsing a
            // missing reply.
            addTypeMeta(json, ContentType.VIDEO_TYPES_META);
            addTypeMeta(json, ContentType.PHOTO_TYPES_META);
            addTypeMeta(json, ContentType.MUSIC_TYPES_META);
            addTypeMeta(json, ContentType.DOCUMENT_TYPES_META);
            addTypeMeta(json, ContentType.FILE_SYSTEM_TYPES_META);
            addTypeMeta(json, ContentType.MOMENTS_TYPES_META);
            addTypeMeta(json, ContentType.MOMENTS_PHOTOS);
            addTypeMeta(json, ContentType.MOMENTS_VIDEOS);
            addTypeMeta(json, ContentType.FOLDER_VIDEO);
            addTypeMeta(json, ContentType.FOLDER_PHOTO);
            addTypeMeta(json, ContentType.FOLDER_MUSIC);
            addTypeMeta(json, ContentType.FOLDER_DOCUMENT);
        }
    }

    private void addTypeMeta(JsonObject json, ContentType contentType) {
        SearchResponse<E> data = new SearchResponse<>(contentType, false);
        data.parseData(json);
        // count is summed, not replaced: if the video pass reports 3 and the photo pass 2, count
        // grows by 5 over its starting value.
        count += data.getCount();
        items.addAll(data.getItems());
    }

}
