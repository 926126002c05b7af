/*
 * Category entry on Collection2. It holds a title, a key, a cover URL, an item count and an extra
 * string, taken from album-style constructor parameters. Collection2 gets null for name and path.
 * The key is also returned as the album name and category path, and the cover URL as both the
 * display label and the thumbnail URL.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker

public final class Category extends Collection2 {

    private String title;
    private String key;
    private String coverUrl;
    private int itemCount;
    private String extra;

    public Category(String title,
                    String key,
                    String albumArtUri,
                    int albumCount,
                    String albumArtist) {
        // Collection2 receives nulls, so anything reading the inherited name or path gets null for
        // a category.
        super(null, null);
        this.title = title;
        this.key = key;
        coverUrl = albumArtUri;
        itemCount = albumCount;
        extra = albumArtist;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String getDisplayLabel() {
        // Returns the cover URL rather than the title, the same value getThumbnailUrl returns.
        return getCoverUrl();
    }

    public String getAlbumName() {
        return key;
    }

    @Override
    public String getThumbnailUrl() {
        return coverUrl;
    }

    public String getCategoryPath() {
        return key;
    }
}
