// Stand-in for ExoPlayer 2 source.MediaSource (not served): a media URI to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public class MediaSource {
    protected final Uri uri;

    public MediaSource(Uri uri) { this.uri = uri; }

    public Uri getUri() { return uri; }
}
