// Stand-in for Connect SDK's ImageInfo (not served): an image URL with its size and type.
package com.connectsdk.core;

public class ImageInfo {
    public enum ImageType { Thumb, Video_Poster, Album_Art, Unknown }

    private String url;
    private ImageType type = ImageType.Unknown;
    private int width, height;

    public ImageInfo(String url) { this.url = url; }

    public ImageInfo(String url, ImageType type, int width, int height) {
        this(url);
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getUrl() { return url; }
    public ImageType getType() { return type; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
