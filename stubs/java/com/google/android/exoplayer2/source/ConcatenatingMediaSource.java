// Stand-in for ExoPlayer 2 source.ConcatenatingMediaSource (not served): a playlist of media sources.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

public class ConcatenatingMediaSource extends MediaSource {
    private final List<MediaSource> sources = new ArrayList<>();

    public ConcatenatingMediaSource() { super(null); }

    public void addMediaSource(MediaSource source) { if (source != null) sources.add(source); }

    public List<MediaSource> sources() { return new ArrayList<>(sources); }
}
