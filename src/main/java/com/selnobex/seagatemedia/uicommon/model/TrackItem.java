package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

/**
 * A video genre on the drive: its URL, its name, its cover and its video count.
 */
public class TrackItem extends FileEntry {
    private final String artist;
    private final String album;
    private final int trackNumber;

    /**
     * @param name        the genre's URL on the drive.
     * @param path        the genre's full URL.
     * @param artist      the cover's URL.
     * @param album       the genre's name.
     * @param trackNumber the number of videos of the genre.
     */
    public TrackItem(String name, String path, String artist, String album, int trackNumber) {
        super(name, path);
        this.artist = artist;
        this.album = album;
        this.trackNumber = trackNumber;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public String getThumbnailUrl() {
        return artist;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    @Override
    public int getItemCount() {
        return trackNumber;
    }

    public TaskHolder getActionItem() {
        return getTaskHolder();
    }
}
