/*
 * Gson-mapped photo playlist holding name, version number, photo count, owner id, a shared flag
 * and three thumbnail URLs, built on the shared ServerItem fields.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerPhotoPlaylist extends ServerItem {

    @SerializedName("name")
    private String name;
    @SerializedName("versionNo")
    private int versionNo;
    @SerializedName("noOfPhotos")
    private int noOfPhotos;
    @SerializedName("ownerId")
    private String ownerId;
    /**
     * Kept as the raw integer from the JSON; no boolean conversion happens here.
     */
    @SerializedName("isShared")
    private int isShared;
    /**
     * The three thumbnails come from separate keys thumbUrl1 to thumbUrl3, and each getter returns
     * its own key regardless of the order the fields are declared in.
     */
    @SerializedName("thumbUrl2")
    private String thumbUrl2;
    @SerializedName("thumbUrl3")
    private String thumbUrl3;
    @SerializedName("thumbUrl1")
    private String thumbUrl1;

    public String getThumbUrl3() {
        return thumbUrl3;
    }

    public String getName() {
        return name;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public int getNoOfPhotos() {
        return noOfPhotos;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getIsShared() {
        return isShared;
    }

    public String getThumbUrl1() {
        return thumbUrl1;
    }

    public String getThumbUrl2() {
        return thumbUrl2;
    }

}
