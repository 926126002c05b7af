// Stand-in for Play-services common's WebImage (obfuscated com.google.android.gms.common.b.a_2; not served):
// an image URL with an optional size.
package com.google.android.gms.common.b;

import android.net.Uri;

public class a_2 {
    private final Uri url;
    private final int width, height;

    public a_2(Uri url) { this(url, 0, 0); }

    public a_2(Uri url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public Uri a() { return url; }
    public Uri getUrl() { return url; }
    public int b() { return width; }
    public int c() { return height; }
}
