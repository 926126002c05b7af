// Stand-in for ExoPlayer 2 ext.mediasession.MediaSessionConnector (not served): binds the player to a media session.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class MediaSessionConnector {
    private final MediaSessionCompat session;
    private SimpleExoPlayer player;

    public MediaSessionConnector(MediaSessionCompat session) { this.session = session; }

    public void setPlayer(SimpleExoPlayer player, Object playbackPreparer) { this.player = player; }
}
