/*
 * Abstract base for browse results read from server JSON, holding the fields common to media
 * entries: relative url, orientation, size, two sync flags, title, duration and album title.
 * Subclasses add their type-specific JSON keys. The base also holds header fields (flag, resource
 * id, count, content type), which are reached only through their setters and getters.
 * getFullPathUrl builds an absolute address on first use and caches it.
 */
package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.Serializable;

public abstract class ServerItem implements Serializable {

    private boolean isSearchHeader;
    private int headerResId;
    private int headerCount;
    private ContentType headerType;
    /**
     * Cache for getFullPathUrl; it stays null until the first call or an explicit set.
     */
    private String fullPathUrl;

    @SerializedName("url")
    private String url;
    @SerializedName("orientation")
    private String orientation;
    @SerializedName("size")
    private long size;
    @SerializedName("googleDriveSync")
    private int googleDriveSync;
    @SerializedName("dropboxSync")
    private int dropboxSync;
    @SerializedName("title")
    private String title;
    @SerializedName("duration")
    private int duration;
    @SerializedName("albumTitle")
    private String albumTitle;

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFullPathUrl(String fullPathUrl) {
        this.fullPathUrl = fullPathUrl;
    }

    /**
     * Once built, the cached value does not follow later setUrl calls; setFullPathUrl(null) clears
     * it, so the next call rebuilds from the current url.
     */
    public String getFullPathUrl() {
        // Built once from the server base URL and the relative url
        if (fullPathUrl == null) {
            BusinessManager businessManager =
                    ServiceLocator.get(BusinessManager.class);
            fullPathUrl = businessManager.sourceHelper.getBaseUrl() + url;
        }
        return fullPathUrl;
    }

    public long getSize() {
        return size;
    }

    public int getDropboxSync() {
        return dropboxSync;
    }

    public int getGoogleDriveSync() {
        return googleDriveSync;
    }

    public boolean isSearchHeader() {
        return isSearchHeader;
    }

    public void setIsSearchHeader(boolean isSearchHeader) {
        this.isSearchHeader = isSearchHeader;
    }

    public int getHeaderResId() {
        return headerResId;
    }

    public void setHeaderResId(int headerResId) {
        this.headerResId = headerResId;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public ContentType getHeaderType() {
        return headerType;
    }

    public void setHeaderType(ContentType headerType) {
        this.headerType = headerType;
    }

    public String getTitle() {return title;}

    public String getAlbumTitle() {return albumTitle;}

    public int getDuration() {return duration;}
}
