package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped video year, kept as a string, with thumbnail URL and video count read from the key
 * noOfVideos, on ServerItem's shared fields.
 */
public class VideoYear extends ServerItem {

    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfVideos")
    private int numberOfVideos;
    @SerializedName("year")
    private String year;

    public String getYear() {
        return year;
    }

    public int getNumberOfVideos() {
        return numberOfVideos;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
