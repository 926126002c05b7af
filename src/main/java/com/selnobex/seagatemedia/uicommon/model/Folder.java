/*
 * Folder entry on FileEntry whose isDirectory is fixed true whatever the inherited flag says. The
 * three-argument constructor leaves subtitle, thumbnail and cover null, so getTitle falls back to
 * the name. The six-argument one fills them. The scroll position is held only so a caller can
 * store and restore it. The parent path is derived from the name string.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.util.ScrollPosition;

/**
 * A folder entry.
 */
public final class Folder extends FileEntry {
    private String label;
    private ScrollPosition scrollPosition;
    private String subtitle;
    private String thumbnailUrl;
    private String coverUrl;

    /**
     * Leaves thumbnailUrl null, so getTitle returns the name for folders built this way.
     */
    public Folder(String name, String path, String label) {
        super(name, path);
        this.label = label;
    }

    public Folder(String name, String path, String label, String subtitle,
            String thumbnailUrl, String coverUrl) {
        super(name, path);
        this.label = label;
        this.subtitle = subtitle;
        this.thumbnailUrl = thumbnailUrl;
        this.coverUrl = coverUrl;
    }

    /**
     * The thumbnail URL slot holds the folder's name as the drive lists it (the path when none).
     */
    @Override
    public String getTitle() {
        return thumbnailUrl != null ? thumbnailUrl : getName();
    }

    public String getFolderId() {
        return label;
    }

    /**
     * The cover URL slot holds the folder's formatted creation time.
     */
    public String getCreationDate() {
        return coverUrl;
    }

    public String getLabel() {
        return label;
    }

    public ScrollPosition getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(ScrollPosition pos) {
        this.scrollPosition = pos;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public boolean isDirectory() {
        // Ignores FileEntry.setDirectory and reports a directory for every folder.
        return true;
    }

    public String getParentPath() {
        String name = getName();
        // Takes everything before the last '/' in the name, so "a/b/c" gives "a/b". A null name, a
        // name with no '/', or one whose only '/' is at index 0 such as "/a" gives the empty
        // string.
        return name != null && name.lastIndexOf('/') > 0 ? name.substring(0, name.lastIndexOf('/')) : "";
    }
}
