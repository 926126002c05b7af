/*
 * FileItem for a photo with a thumbnail URL, a full URL, a caption, an integer orientation and a
 * date-taken string. Getters reuse the fields under other names: caption as subtitle and album
 * name, orientation as song count, the full URL as detail, date taken as artist name, and the path
 * as album path. getOverlayValue returns the inherited task holder.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker
public final class Photo extends FileItem {
    private String thumbnailUrl;
    private String fullUrl;
    private String caption;
    private int orientation;
    private String dateTaken;

    public Photo(String name, String path, String thumbnailUrl, String fullUrl, String caption,
            int orientation, String dateTaken) {
        super(name, path);
        this.thumbnailUrl = thumbnailUrl;
        this.fullUrl = fullUrl;
        this.caption = caption;
        this.orientation = orientation;
        this.dateTaken = dateTaken;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return caption;
    }

    public int getSongCount() {
        return orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    @Override
    public String getDetail() {
        return fullUrl;
    }

    public String getAlbumName() {
        return caption;
    }

    public String getArtistName() {
        return dateTaken;
    }

    public String getAlbumPath() {
        return getPath();
    }

    public com.selnobex.seagatemedia.businesscommon.store.TaskHolder getOverlayValue() {
        // Returns the inherited task holder unchanged, so the overlay is null until one is set.
        return getTaskHolder();
    }
}
