package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Document album entry (getDocAlbums).
 */
public class DocumentAlbum extends ServerItem {

    @SerializedName("album")
    private String album;
    @SerializedName("noOfDocs")
    private int noOfDocs;

    public String getAlbum() {
        return album;
    }

    public int getNoOfDocs() {
        return noOfDocs;
    }
}
