/*
 * Gson-mapped music playlist with name, song count, total duration, owner id, version number, a
 * custom flag, a shared flag and one thumbnail URL, built on the shared ServerItem fields.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerPlaylist extends ServerItem {

    @SerializedName("totalDuration")
    private int totalDuration;
    @SerializedName("isCustom")
    private int isCustom;
    @SerializedName("name")
    private String name;
    /**
     * Only the JSON key thumbUrl1 is read into this field, and no other thumbnail key is mapped.
     */
    @SerializedName("thumbUrl1")
    private String thumbUrl;
    @SerializedName("ownerId")
    private String ownerId;
    @SerializedName("versionNo")
    private int versionNo;
    @SerializedName("noOfSongs")
    private int noOfSongs;
    @SerializedName("isShared")
    private int isShared;


    public String getName() {
        return name;
    }

    public int getNoOfSongs() {
        return noOfSongs;
    }

    /**
     * Returns the raw integer flag under a name without the is prefix; getShared below follows the
     * same pattern.
     */
    public int getCustom() {
        return isCustom;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getShared() {
        return isShared;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public int getTotalDuration() {
        return totalDuration;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }

}
