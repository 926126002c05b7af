package com.selnobex.seagatemedia.business.service;

import com.selnobex.seagatemedia.uicommon.model.FileEntry;

import java.util.List;

/**
 * Keeps the list exactly as passed in, with no copy, so later changes by the caller are visible
 * through getItems.
 */
public class ItemSelection<T extends FileEntry> {

    private T primary;
    private List<T> items;
    private boolean selectAll;

    public ItemSelection(List<T> items, T primary, boolean selectAll) {
        this.items = items;
        this.primary = primary;
        this.selectAll = selectAll;
    }

    public T getPrimary() {
        return primary;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    /*
     * The players read the same selection under these names: the item to start with, and whether
     * the list is the user's own (a playlist or a picked set) rather than a whole folder.
     */
    public T getSelectedItem() {
        return primary;
    }

    public T getCurrentItem() {
        return primary;
    }

    public boolean isFromPlaylist() {
        return selectAll;
    }

    public boolean isCustomList() {
        return selectAll;
    }

}
