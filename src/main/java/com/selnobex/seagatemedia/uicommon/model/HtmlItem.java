package com.selnobex.seagatemedia.uicommon.model;

/**
 * A file that is no photo, song, video or document (an HTML page or a file of an unknown type):
 * it is opened with the browser or another app.
 */
public class HtmlItem extends RemoteFile {
    private final String thumbnailUrl;

    /**
     * @param url          the file's URL on the drive, null for a local file.
     * @param path         the file's full URL or its local path.
     * @param thumbnailUrl the thumbnail's URL, may be null.
     * @param name         the name shown.
     * @param extension    the extension, without the dot.
     * @param time         the time it was made or changed.
     */
    public HtmlItem(String url, String path, CloudProvider provider, String thumbnailUrl,
            String name, long size, String extension, long time) {
        super(name, path, provider, url, size, extension, time);
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getExtension() {
        return remoteName;
    }

    public boolean isHtml() {
        return "html".equalsIgnoreCase(remoteName) || "htm".equalsIgnoreCase(remoteName);
    }

    public String getCreationDate() {
        return getModifiedText();
    }
}
