/*
 * Gson-mapped record of one music genre from the server: its name, thumbnail URL and song and
 * album counts, on top of the shared fields and lazily built full URL inherited from ServerItem.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

public class ServerGenre extends ServerItem {

    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("noOfSongs")
    private int noOfSongs;
    @SerializedName("genre")
    private String genre;
    @SerializedName("noOfAlbum")
    private int noOfAlbum;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getNoOfSongs() {
        return noOfSongs;
    }

    public String getGenre() {
        return genre;
    }

    public int getNoOfAlbum() {
        return noOfAlbum;
    }
}
