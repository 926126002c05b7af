/*
 * Reads per-category item counts for music, photo, video, document, recent and moment from the
 * reply's data object. Unlike most responses here it does not check isSuccess, so counts are read
 * whenever a data object is present. Any key that is absent leaves its counter at 0.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.request.ApiResponse;

/**
 * Container for category count response
 */
public class CategoryCountResponse extends ApiResponse {

    private int musicCount;
    private int photoCount;
    private int videoCount;
    private int documentCount;
    private int recentCount;
    private int momentCount;

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);

        // No isSuccess guard precedes this read; only a null data object skips parsing.
        JsonObject resJo = getData(response);
        if (resJo != null) {
            // Each counter is assigned only when its key is present, so partial objects leave the
            // other counters unchanged.
            if (resJo.has("music")) {
                musicCount = resJo.get("music").getAsInt();
            }

            if (resJo.has("photo")) {
                photoCount = resJo.get("photo").getAsInt();
            }

            if (resJo.has("video")) {
                videoCount = resJo.get("video").getAsInt();
            }

            if (resJo.has("document")) {
                documentCount = resJo.get("document").getAsInt();
            }
            
            if (resJo.has("recent")) {
                recentCount = resJo.get("recent").getAsInt();
            }

            if (resJo.has("moment")) {
                momentCount = resJo.get("moment").getAsInt();
            }
        }
    }

    public int getMusicCount() {
        return musicCount;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public int getDocumentCount() {
        return documentCount;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public int getMomentCount() {
        return momentCount;
    }
}
