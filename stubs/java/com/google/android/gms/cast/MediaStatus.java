// Stand-in for Play-services cast's MediaStatus (not served): the player state constants, and the queued items and the player state.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_INTERRUPTED = 3;
    public static final int IDLE_REASON_ERROR = 4;

    private final List<MediaQueueItem> items;
    private final int playerState;

    public MediaStatus(List<MediaQueueItem> items, int playerState) {
        this.items = new ArrayList<>(items);
        this.playerState = playerState;
    }

    public List<MediaQueueItem> getQueueItems() { return items; }
    public int getPlayerState() { return playerState; }
}
