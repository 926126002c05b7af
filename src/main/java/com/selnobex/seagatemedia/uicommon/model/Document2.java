/*
 * FileItem holding a title, a URL, a page count and a page offset. Getters expose them under other
 * names: pageCount as the album count, pageOffset as the song count and count, title as the detail
 * and genre name, and url as the thumbnail.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker

public final class Document2 extends FileItem {
    private String title;
    private int pageCount;
    private int pageOffset;
    private String url;

    /**
     * The argument order differs from the field order: title comes before url, then pageCount and
     * pageOffset. new Document2("n", "p", "t", "u", 4, 9) gives getAlbumCount() 4 and
     * getSongCount() 9.
     */
    public Document2(String name, String path, String title, String url,
                     int pageCount, int pageOffset) {
        super(name, path);
        this.title = title;
        this.pageCount = pageCount;
        this.pageOffset = pageOffset;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageOffset() {
        return pageOffset;
    }

    public int getAlbumCount() {
        return pageCount;
    }

    public int getSongCount() {
        return pageOffset;
    }

    @Override
    public String getThumbnailUrl() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getDetail() {
        return title;
    }

    public int getCount() {
        return pageOffset;
    }

    public String getGenreName() {
        return title;
    }
}
