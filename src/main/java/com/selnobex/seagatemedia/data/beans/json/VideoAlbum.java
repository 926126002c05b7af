package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped video album with name, thumbnail URL and video count, where the key noOfVideos feeds
 * numberOfVideos, on ServerItem's shared fields.
 */
public class VideoAlbum extends ServerItem {

    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfVideos")
    private int numberOfVideos;
    @SerializedName("album")
    private String album;

    public String getAlbum() {
        return album;
    }

    public int getNumberOfVideos() {
        return numberOfVideos;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
