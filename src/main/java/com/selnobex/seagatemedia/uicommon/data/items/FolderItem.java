package com.selnobex.seagatemedia.uicommon.data.items;

import com.selnobex.seagatemedia.util.ScrollPosition;

import java.io.Serializable;

/**
 * A folder of the phone's storage on the local browsing path, with the scroll position that its
 * list had when the user went deeper.
 */
public class FolderItem implements Serializable {
    private final String path;
    private ScrollPosition scrollPosition;

    public FolderItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public ScrollPosition getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(ScrollPosition scrollPosition) {
        this.scrollPosition = scrollPosition;
    }
}
