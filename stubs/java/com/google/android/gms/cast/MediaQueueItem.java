// Stand-in for Play-services cast's MediaQueueItem (not served): one queued MediaInfo with its item id,
// autoplay and preload time, made by its Builder.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaQueueItem {
    public static final int INVALID_ITEM_ID = 0;

    final MediaInfo media;
    int itemId = INVALID_ITEM_ID;
    boolean autoplay = true;
    double preloadTime;

    MediaQueueItem(MediaInfo media) { this.media = media; }

    public MediaInfo getMedia() { return media; }
    public int getItemId() { return itemId; }
    /** Set by the receiver when the item is queued. */
    public void setItemId(int itemId) { this.itemId = itemId; }
    public boolean getAutoplay() { return autoplay; }
    public double getPreloadTime() { return preloadTime; }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("media", media.toJson());
            o.put("itemId", itemId);
            o.put("autoplay", autoplay);
            o.put("preloadTime", preloadTime);
        } catch (JSONException ignored) {
        }
        return o;
    }

    public static class Builder {
        private final MediaQueueItem item;

        public Builder(MediaInfo media) { item = new MediaQueueItem(media); }

        public Builder setAutoplay(boolean autoplay) { item.autoplay = autoplay; return this; }
        public Builder setPreloadTime(double preloadTime) { item.preloadTime = preloadTime; return this; }
        public MediaQueueItem build() { return item; }
    }
}
