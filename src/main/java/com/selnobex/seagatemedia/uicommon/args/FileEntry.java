/*
 * Serializable description of one file or folder, built by either of two constructors that fill
 * different fields; path and url are the only fields that can change afterwards.
 */
package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

public class FileEntry implements Serializable {

    private boolean isFolder;
    private String path;
    private String url;
    private String name;
    private boolean isPlayable;
    private long modifiedTime;
    private long size;
    private int type;

    /**
     * Listing form: path and url stay null and isPlayable stays false.
     */
    public FileEntry(String name, long size, long modifiedTime, int type, boolean isFolder) {
        this.name = name;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.type = type;
        this.isFolder = isFolder;
    }

    /**
     * Playable form: size, modifiedTime and type stay 0, so getModifiedTime returns 0 for entries
     * built here.
     */
    public FileEntry(String name, String path, String url, boolean isPlayable, boolean isFolder) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.isPlayable = isPlayable;
        this.isFolder = isFolder;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
