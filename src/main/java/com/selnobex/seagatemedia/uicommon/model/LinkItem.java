package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

/**
 * A video album on the drive: its URL on the drive, its title, its cover, its video count and the
 * album title the drive gives.
 */
public class LinkItem extends FileEntry {
    private final String sourceUrl;
    private final String displayName;
    private final int sortOrder;
    private final String tag;
    private String url;

    /**
     * @param sourceUrl   the album's URL on the drive.
     * @param path        the album's full URL.
     * @param displayName the cover's URL.
     * @param title       the album's name.
     * @param sortOrder   the number of videos in the album.
     * @param tag         the album title that the drive gives, may be empty.
     */
    public LinkItem(String sourceUrl, String path, String displayName, String title,
            int sortOrder, String tag) {
        super(title, path);
        this.sourceUrl = sourceUrl;
        this.displayName = displayName;
        this.sortOrder = sortOrder;
        this.tag = tag;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getNormalizedUrl() {
        return getName();
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getThumbnailUrl() {
        return displayName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public int getItemCount() {
        return sortOrder;
    }

    public String getTag() {
        return tag;
    }

    public TaskHolder getActionItem() {
        return getTaskHolder();
    }

    /**
     * The URL holds the label of the letter section the album starts, once the list set it.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
