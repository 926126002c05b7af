/*
 * Gson-mapped photo album with name, thumbnail URL and photo count, built on the shared ServerItem
 * fields.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerPhotoAlbum extends ServerItem {

    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfPhotos")
    private int noOfPhotos;
    @SerializedName("name")
    private String name;

    /**
     * Never returns null: when the server sends no name, the fixed label "#Unknown" is used.
     */
    public String getName() {
        return name != null ? name : "#Unknown";
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getNoOfPhotos() {
        return noOfPhotos;
    }

}
