package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

/**
 * Artist entry of the music library.
 */
public class ServerArtist extends ServerItem {

    @SerializedName("artist")
    private String artist;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfAlbum")
    private int noOfAlbum;
    @SerializedName("noOfSongs")
    private int noOfSongs;

    public String getArtist() {
        return artist;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getNoOfAlbum() {
        return noOfAlbum;
    }

    public int getNoOfSongs() {
        return noOfSongs;
    }
}
