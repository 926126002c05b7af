package com.selnobex.seagatemedia.uicommon.model;

/**
 * A group of media files shown as one entry of a list (album, bucket, category); getDisplayLabel
 * gives the text that the list shows for it.
 */
public abstract class Collection2 extends FileEntry {

    protected Collection2(String name, String path) {
        super(name, path);
    }

    public abstract String getDisplayLabel();

    public String getKey() {
        return getName();
    }
}
