/*
 * A plain serializable holder for one track's display and playback details: title, artist, album,
 * artwork and stream URLs, and a playable flag. Each field is set and read through its own
 * accessor, with no checks or derived values.
 */
package com.selnobex.seagatemedia.business.service;

import java.io.Serializable;

/**
 * Media item information.
 */
public class TrackInfo implements Serializable {

    /**
     * Item title
     */
    private String title;

    /**
     * Media Artist.
     */
    private String artist;

    /**
     * Media album.
     */
    private String album;

    /**
     * Media artwork URL.
     */
    private String artworkUrl;

    /**
     * Stream URL of the track.
     */
    private String streamUrl;

    /**
     * Indicates if content can be reproduced.
     */
    private boolean playable;

    /**
     * Strings stay null until set, since nothing here fills in defaults.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public void setArtworkUrl(String artworkUrl) {
        this.artworkUrl = artworkUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * Playable starts false, so an instance built without calling this, such as an empty one,
     * reports the item as not playable.
     */
    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isPlayable() {
        return playable;
    }

}
