package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Music album with its songs (getGenreDetail: album_list).
 */
public class ServerAlbum extends ServerItem {

    @SerializedName("year")
    private String year;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("song_list")
    private List<ServerFile> songList;

    public String getYear() {
        return year;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public List<ServerFile> getSongList() {
        return songList;
    }
}
