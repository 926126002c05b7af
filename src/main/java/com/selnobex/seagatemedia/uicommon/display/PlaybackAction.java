/*
 * Gives each kind of playback request, such as playing now, queueing or playing locally, a fixed
 * integer code read through getCode.
 */
package com.selnobex.seagatemedia.uicommon.display;

/**
 * PlaybackAction Enum
 */
public enum PlaybackAction{

    PLAY(0),

    ADD_TO_QUEUE(1),

    TRY_TO_PLAY(2),

    ADD_PLAYLIST_TO_QUEUE(3),

    PLAY_PLAYLIST(4),

    PLAY_LOCALLY(5);

    private final int code;

    PlaybackAction(int code) {
        this.code = code;
    }
    public int getCode() {
        return this.code;
    }
}
