// Stand-in for ExoPlayer 2 (j.h = ConcatenatingMediaSource, obfuscated; not served): a playlist of media sources.
package com.google.android.exoplayer2.j;

import com.google.android.exoplayer2.source.MediaSource;
import java.util.ArrayList;
import java.util.List;

public class h extends MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();

    public h() { super(null); }

    /** addMediaSource */
    public void a(MediaSource source) { if (source != null) sources.add(source); }

    public List<MediaSource> sources() { return new ArrayList<>(sources); }
}
