// Stand-in for ExoPlayer 2 (e.a.b_2 = MediaSessionConnector, obfuscated; not served): binds the player to a media session.
package com.google.android.exoplayer2.e.a;

import android.support.v4.media.session.MediaSessionCompat;
import com.google.android.exoplayer2.ag;

public class b_2 {
    private final MediaSessionCompat session;
    private ag player;

    public b_2(MediaSessionCompat session) { this.session = session; }

    /** setPlayer */
    public void a(ag player, Object playbackPreparer) { this.player = player; }
}
