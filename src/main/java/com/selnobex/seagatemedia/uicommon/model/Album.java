/*
 * Album entry built on Collection2 that also serves as a Displayable and a playlist item. The
 * constructor only stores values, and it maps its parameters onto fields with other names. Several
 * accessors expose one field under two names: subtitle is also the owner id, selected is also the
 * editable-by-others flag, trackCount is also the playlist id, and label is also the slideshow
 * name.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker

public class Album extends Collection2 implements Displayable, com.selnobex.seagatemedia.uicommon.model.items.PlaylistItem {
    private String subtitle;
    private String label;
    private String artist;
    private int trackCount;
    private boolean selected;
    private int rank;

    /**
     * Name and path2 go to Collection2. The other arguments are stored under different field
     * names, and the last int becomes rank. For example, new Album("s", "n", "p", "a", "t", 12,
     * false, 3) gives getTrackCount() 12, getPlaylistId() 12 and getRank() 3.
     */
    public Album(String subtitle, String name, String path2,
            String artist2, String title,
            int trackCount, boolean selected, int score) {
        super(name, path2);
        this.subtitle = subtitle;
        artist = artist2;
        label = title;
        this.selected = selected;
        this.trackCount = trackCount;
        rank = score;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public String getArtist() {
        return artist;
    }

    public int getTrackCount() {
        return trackCount;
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

    @Override
    public String getDisplayLabel() {
        // Uses the name given to Collection2 rather than the label field, so getDisplayLabel and
        // getLabel can return different strings.
        return getName();
    }

    /**
     * The slideshow's photo count: PlaylistUpdater loads that many entries as one page.
     */
    public int getPlaylistId() {
        return trackCount;
    }

    public String getSlideshowName() {
        return label;
    }
}
