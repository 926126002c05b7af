/*
 * FileEntry used as a storage or share row. isLocalPath and isDirectory are both fixed true. The
 * path-only constructor leaves every other field null, false or 0. The full one also formats the
 * size text once. The enabled and visible flags double as markers for storage roots, and the title
 * doubles as the creation date. A ScrollPosition can be stored against the item afterwards.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ScrollPosition;

public final class ShareItem extends FileEntry {
    private ScrollPosition shareTarget;

    private String shareId;
    private String shareUrl;
    private String shareTitle;
    private long sizeBytes;
    private boolean enabled;
    private boolean visible;
    private String sizeText;

    public ShareItem(String path) {
        // Leaves sizeText null, so getSize and getSizeText return null for items built this way.
        super(null, path);
    }

    public ShareItem(String name, String path, String shareId, String shareUrl,
            String title, long size, boolean enabled, boolean visible) {
        super(name, path);
        this.shareId = shareId;
        this.shareUrl = shareUrl;
        shareTitle = title;
        sizeBytes = size;
        // Formatted once here. sizeBytes has no setter, so the text stays in step with it.
        sizeText = MediaUtils2.formatFileSize(sizeBytes);
        this.enabled = enabled;
        this.visible = visible;
    }

    public ScrollPosition getShareTarget() {
        return shareTarget;
    }

    public void setShareTarget(ScrollPosition target) {
        shareTarget = target;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * enabled marks the SD card's root folder.
     */
    public boolean isSdCard() {
        // Same flag as isEnabled.
        return enabled;
    }

    /**
     * visible marks the internal storage's root folder.
     */
    public boolean isInternalStorage() {
        // Same flag as isVisible.
        return visible;
    }

    /**
     * The title holds the formatted time of the last change.
     */
    public String getCreationDate() {
        return shareTitle;
    }

    public String getSize() {
        return sizeText;
    }

    public String getSizeText() {
        return sizeText;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean isLocalPath() {
        // Forces every FileEntry local alias to true and isRemote to false, even for paths
        // starting with "http".
        return true;
    }
}
