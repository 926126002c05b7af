// Stand-in for Play-services cast's RemoteMediaPlayer under its obfuscated name l (not served): what the receiver has loaded.
package com.google.android.gms.cast;

public class l {
    private final MediaInfo info;

    public l(MediaInfo info) { this.info = info; }

    public MediaInfo d() { return info; }
}
