// Stand-in for Connect SDK's MediaInfo (not served): a media URL, MIME type, title, description and images.
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    private String url, mimeType, title, description;
    private List<ImageInfo> allImages;
    private long duration;

    public MediaInfo(String url, String mimeType, String title, String description) {
        this(url, mimeType, title, description, null);
    }

    public MediaInfo(String url, String mimeType, String title, String description, List<ImageInfo> allImages) {
        this.url = url;
        this.mimeType = mimeType;
        this.title = title;
        this.description = description;
        this.allImages = allImages;
    }

    public String getUrl() { return url; }
    public String getMimeType() { return mimeType; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public List<ImageInfo> getImages() { return allImages; }
    public void setImages(List<ImageInfo> images) { this.allImages = images; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public static class Builder {
        private final String url, mimeType;
        private String title, description;
        private final List<ImageInfo> images = new ArrayList<>();

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setIcon(String iconUrl) { images.add(new ImageInfo(iconUrl)); return this; }
        public Builder setIcon(ImageInfo icon) { images.add(icon); return this; }

        public MediaInfo build() {
            return new MediaInfo(url, mimeType, title, description, images.isEmpty() ? null : images);
        }
    }
}
