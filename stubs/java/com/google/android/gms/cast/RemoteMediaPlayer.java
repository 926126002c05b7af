// Stand-in for Play-services cast's RemoteMediaPlayer (not served): what the receiver has loaded.
package com.google.android.gms.cast;

public class RemoteMediaPlayer {
    private final MediaInfo info;

    public RemoteMediaPlayer(MediaInfo info) { this.info = info; }

    public MediaInfo getMediaInfo() { return info; }
}
