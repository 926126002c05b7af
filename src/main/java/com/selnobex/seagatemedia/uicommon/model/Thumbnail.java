/*
 * FileItem with a source URL, a thumb URL, a width and a height. getThumbnailUrl returns the
 * source URL. The thumb URL is exposed as the detail and artist name, the width as the album
 * count, and the height as the song count and count.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker
public final class Thumbnail extends FileItem {
    private String sourceUrl;
    private String thumbUrl;
    private int width;
    private int height;

    public Thumbnail(String title,
                     String path,
                     String sourceUrl,
                     String thumbUrl,
                     int width,
                     int height) {
        super(title, path);
        this.sourceUrl = sourceUrl;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String getThumbnailUrl() {
        // Returns sourceUrl rather than thumbUrl. The accessors for thumbUrl are getThumbUrl,
        // getDetail and getArtistName.
        return sourceUrl;
    }

    public int getAlbumCount() {
        return width;
    }

    public int getSongCount() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getDetail() {
        return thumbUrl;
    }

    /**
     * The thumb URL slot holds the artist's name.
     */
    public String getArtistName() {
        return thumbUrl;
    }

    public int getCount() {
        return height;
    }
}
