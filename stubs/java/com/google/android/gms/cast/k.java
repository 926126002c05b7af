// Stand-in for Play-services cast's MediaStatus of the queue under its obfuscated name k (not served): the queued items and the player state.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class k {
    private final List<MediaQueueItem> items;
    private final int playerState;

    public k(List<MediaQueueItem> items, int playerState) {
        this.items = new ArrayList<>(items);
        this.playerState = playerState;
    }

    public List<MediaQueueItem> getItems() { return items; }
    public int b() { return playerState; }
}
