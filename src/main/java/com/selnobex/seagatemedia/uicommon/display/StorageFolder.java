/*
 * Maps each local storage folder to its folder name and back; the root folder's name comes from
 * MediaUtils2.getAppName(), evaluated once when the enum constants are created.
 */
package com.selnobex.seagatemedia.uicommon.display;

import com.selnobex.seagatemedia.util.MediaUtils2;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * StorageFolder Enum
 */
public enum StorageFolder {

    DOWNLOAD_ROOT(MediaUtils2.getAppName()),

    FOLDER_VIDEOS("VIDEO"),

    FOLDER_PHOTOS("PHOTO"),

    FOLDER_MUSIC("MUSIC"),

    FOLDER_DOCUMENTS("DOC"),

    FOLDER_HELP("HELP"),

    FOLDER_OTHER("OTHER");

    /**
     * Keyed by folder name with String equality, so "VIDEO" returns FOLDER_VIDEOS while "video" or
     * any unknown name returns null from fromFolderName.
     */
    private static final Map<String, StorageFolder> codeLookup = new HashMap<String, StorageFolder>();

    static {
        for (StorageFolder storageFolder : EnumSet.allOf(StorageFolder.class)) {
            codeLookup.put(storageFolder.getFolderName(), storageFolder);
        }
    }

    private String folderName;

    StorageFolder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public static StorageFolder fromFolderName(String folderName) {
        return codeLookup.get(folderName);
    }
}
