// Stand-in for Play-services common's WebImage (not served):
// an image URL with an optional size.
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;
    private final int width, height;

    public WebImage(Uri url) { this(url, 0, 0); }

    public WebImage(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri getUrl() { return url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
