// Stand-in for ExoPlayer 2 (j.q = MediaSource, obfuscated; not served): a media URI to play.
package com.google.android.exoplayer2.j;

import android.net.Uri;

public class q {
    protected final Uri uri;

    public q(Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }
}
