/*
 * Identifies a browse target by section, key and path, which are final, plus a title and extra
 * that stay mutable. copy() duplicates it and toString() joins the fields with underscores.
 */
package com.selnobex.seagatemedia.data.browse.query;

public class MediaKey {
    public final ContentSection section;
    public final String key;
    public String title;
    public String extra;
    public final String path;

    /**
     * Arguments come as title, key, path, but toString writes title, path, extra, key.
     */
    public MediaKey(ContentSection section, String title, String key, String path, String extra) {
        this.section = section;
        this.title = title;
        this.key = key;
        this.path = path;
        this.extra = extra;
    }

    public MediaKey copy() {
        return new MediaKey(section, title, key, path, extra);
    }

    public String toString() {
        return section + "_" + title + "_" + path + "_" + extra + "_" + key;
    }
}
