/*
 * FileEntry for a folder path with an item count and an extra string. The entry's own name and
 * path are null. The display name is derived once from the folder path through
 * MediaUtils2.removeUnderscoreSuffix. equals and hashCode extend the superclass versions with the
 * display name, folder path and count, and leave out extra.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.util.MediaUtils2;

public final class FolderEntry extends FileEntry {

    private String folderPath;
    private String displayName;
    private int itemCount;
    private String extra;

    public FolderEntry(String folderPath, int count, String extra) {
        // FileEntry gets null name and path, and the provider stays NONE. The inherited part of
        // equality therefore reduces to the sticky and archived flags.
        super(null, null);
        this.folderPath = folderPath;
        // Computed once here from folderPath. Which suffix is removed is decided by MediaUtils2.
        displayName = MediaUtils2.removeUnderscoreSuffix(folderPath);
        itemCount = count;
        this.extra = extra;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Checks the inherited fields first, then this class's own.
        if (!super.equals(o)) return false;

        FolderEntry folderEntry = (FolderEntry) o;

        // extra is not compared here or hashed below, so two entries differing only in extra are
        // equal.
        if (itemCount != folderEntry.itemCount) return false;
        if (displayName != null ? !displayName.equals(folderEntry.displayName) : folderEntry.displayName != null)
            return false;
        if (folderPath != null ? !folderPath.equals(folderEntry.folderPath) : folderEntry.folderPath != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and mixes in the same three fields equals checks,
        // keeping the two consistent.
        int result = super.hashCode();
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (folderPath != null ? folderPath.hashCode() : 0);
        result = 31 * result + itemCount;
        return result;
    }
}
