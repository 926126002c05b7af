package com.selnobex.seagatemedia.uicommon.model;

/**
 * A single media file of a list (photo, track, document, thumbnail); getDetail gives the one
 * value that each kind shows under its name.
 */
public abstract class FileItem extends FileEntry {

    protected FileItem(String name, String path) {
        super(name, path);
    }

    protected FileItem(String name, String path, CloudProvider provider) {
        super(name, path, provider);
    }

    public abstract String getDetail();
}
