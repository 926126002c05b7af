package com.selnobex.seagatemedia.uicommon.model;

/**
 * Remote document whose shareLink is passed to RemoteFile as the remote id and also kept in its
 * own field. As a result, getShareLink, getFileName and getRemoteId all return the same string.
 */
public final class CloudDocument extends RemoteFile {
    private String shareLink;

    public CloudDocument(String name, String path, CloudProvider provider, String shareLink,
            long size, String remoteName, long modifiedMillis) {
        super(name, path, provider, shareLink, size, remoteName, modifiedMillis);
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    @Override
    public String getFileName() {
        return shareLink;
    }
}
