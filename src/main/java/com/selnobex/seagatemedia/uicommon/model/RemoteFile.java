/*
 * Abstract FileEntry base for files with a remote id, a byte size, a remoteName and a modification
 * time. The fields are protected, and subclasses read remoteName directly as the extension in
 * their format checks. The constructor formats the size and time text once, and the text getters
 * return that stored text. Several getters return the same field under different names.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * A file entry with size, name and modification time.
 */
public abstract class RemoteFile extends FileEntry {
    protected String remoteId;
    protected long sizeBytes;
    /**
     * Subclasses strip its dots and compare the result against extension lists in isSupported.
     */
    protected String remoteName;
    protected long modifiedMillis;

    /**
     * Formatted once in the constructor. Nothing in this class recomputes them.
     */
    private String sizeText;
    private String modifiedText;

    protected RemoteFile(String name,
                       String path,
                       CloudProvider provider,
                       String remoteId,
                       long size,
                       String remoteName,
                       long modifiedMillis) {
        super(name, path, provider);
        this.remoteId = remoteId;
        sizeBytes = size;
        this.remoteName = remoteName;
        this.modifiedMillis = modifiedMillis;
        sizeText = MediaUtils2.formatFileSize(sizeBytes);
        // Local paths treat the stored time as milliseconds and remote ones as seconds, so
        // modifiedMillis can hold either unit depending on the path. This call is safe this early
        // only because the FileEntry constructor has already stored the path that isLocalPath
        // reads.
        modifiedText = isLocalPath()
                ? MediaUtils2.formatTimestampMillis(modifiedMillis)
                : MediaUtils2.formatTimestampSeconds(modifiedMillis);
    }

    public String getRemoteId() {
        return remoteId;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public long getModifiedMillis() {
        return modifiedMillis;
    }

    /**
     * The URL the file is read or streamed from.
     */
    public String getUrl() {
        return getPath();
    }

    public String getFileName() {
        // CloudDocument overrides this to return its share link, which it also passed in as
        // remoteId.
        return remoteId;
    }

    /**
     * The file's extension, which also picks its icon and MIME type.
     */
    public String getFileType() {
        return remoteName;
    }

    public String getType() {
        return remoteName;
    }

    public String getSize() {
        return sizeText;
    }

    public long getFileSize() {
        return sizeBytes;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getModifiedText() {
        return modifiedText;
    }
}
