package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Photos grouped by dateTaken, kept as the server's string. noOfPhotos stays 0 when the key is
 * absent.
 */
public class ServerPhotosDateTaken extends ServerItem {

    @SerializedName("dateTaken")
    private String dateTaken;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfPhotos")
    private int noOfPhotos;

    public String getDateTaken() {
        return dateTaken;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getNoOfPhotos() {
        return noOfPhotos;
    }
}
