package com.selnobex.seagatemedia.data.beans;

import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;
import com.selnobex.seagatemedia.util.MediaTypeResolver;

import java.io.File;

/**
 * A file or folder on the phone, with the marks of the two storage roots (internal, SD card).
 */
public class LocalFile extends ServerItem {

    private final File file;
    private boolean internalRootFolder;
    private boolean sdCardRootFolder;

    public LocalFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    /** The file's absolute path. */
    @Override
    public String getUrl() {
        return file.getAbsolutePath();
    }

    @Override
    public long getSize() {
        return file.isDirectory() ? 0 : file.length();
    }

    /** The media category of the file by its extension; null for a folder. */
    public MediaCategory getType() {
        return file.isDirectory() ? null : MediaTypeResolver.typeFromFile(file);
    }

    public boolean isInternalRootFolder() {
        return internalRootFolder;
    }

    public void setIsInternalRootFolder(boolean internalRootFolder) {
        this.internalRootFolder = internalRootFolder;
    }

    public boolean isSDCardRootFolder() {
        return sdCardRootFolder;
    }

    public void setIsSDCardRootFolder(boolean sdCardRootFolder) {
        this.sdCardRootFolder = sdCardRootFolder;
    }
}
