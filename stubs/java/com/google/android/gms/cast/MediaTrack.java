// Stand-in for Play-services cast's MediaTrack (not served): a text/audio/video track of loaded media.
package com.google.android.gms.cast;

public class MediaTrack {
    private final long id;
    private final int type;

    public MediaTrack(long id, int type) {
        this.id = id;
        this.type = type;
    }

    public long getId() { return id; }
    public int getType() { return type; }
}
