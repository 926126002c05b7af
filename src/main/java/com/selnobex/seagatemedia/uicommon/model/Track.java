/*
 * Track entry on FileItem that implements Displayable and the playlist item contract. The
 * constructor only stores values under other names. shareLink becomes the artist field, which is
 * also the thumbnail URL. title becomes the label, which is also the playlist name. trackNumber is
 * also the song count and playlist id, and sortKey is also the duration text. subtitle doubles as
 * the owner id, selected as the editable-by-others flag, and getDetail returns the inherited name.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker
public final class Track extends FileItem implements Displayable, com.selnobex.seagatemedia.uicommon.model.items.PlaylistItem {

    private String subtitle;
    private String label;
    private String artist;
    private int trackNumber;
    private boolean selected;
    private String sortKey;
    private int rank;

    /**
     * The argument order does not follow field names. For example, new Track("s", "n", "p", prov,
     * "u", "t", 7, "k", true, 2) gives getThumbnailUrl() "u", getLabel() "t", getSongCount() 7,
     * getDurationText() "k" and getRank() 2.
     */
    public Track(String subtitle, String name, String path, CloudProvider provider,
            String shareLink, String title, int trackNumber, String sortKey, boolean selected,
            int rank) {
        super(name, path, provider);
        this.subtitle = subtitle;
        artist = shareLink;
        label = title;
        this.trackNumber = trackNumber;
        this.selected = selected;
        this.sortKey = sortKey;
        this.rank = rank;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getRank() {
        return rank;
    }

    /**
     * The owner's device id, given as the subtitle.
     */
    @Override
    public String getOwnerId() {
        return subtitle;
    }

    /**
     * A shared list, given as selected, can be edited by others.
     */
    @Override
    public boolean isEditableByOthers() {
        return selected;
    }

    public String getArtist() {
        return artist;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public int getSongCount() {
        return trackNumber;
    }

    @Override
    public String getThumbnailUrl() {
        // Returns the artist field, which holds the shareLink constructor argument.
        return artist;
    }

    public String getSortKey() {
        return sortKey;
    }

    @Override
    public String getDetail() {
        // Uses the inherited name rather than the label.
        return getName();
    }

    /**
     * The sort key holds the playlist's formatted duration.
     */
    public String getDurationText() {
        return sortKey;
    }

    /**
     * The playlist's song count: PlaylistUpdater loads that many entries as one page.
     */
    public int getPlaylistId() {
        return trackNumber;
    }

    public String getPlaylistName() {
        return label;
    }
}
