// Stand-in for ExoPlayer 2 (j.h = ConcatenatingMediaSource, obfuscated; not served): a playlist of media sources.
package com.google.android.exoplayer2.j;

import java.util.ArrayList;
import java.util.List;

public class h extends q {
    private final List<q> sources = new ArrayList<>();

    public h() { super(null); }

    /** addMediaSource */
    public void a(q source) { if (source != null) sources.add(source); }

    public List<q> sources() { return new ArrayList<>(sources); }
}
