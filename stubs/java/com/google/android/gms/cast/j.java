// Stand-in for Play-services cast's MediaQueueItem under its obfuscated name j (not served): one queued MediaInfo with its item id,
// autoplay and preload time; a_2 is its builder.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

public class j {
    public static final int INVALID_ITEM_ID = 0;

    final MediaInfo media;
    int itemId = INVALID_ITEM_ID;
    boolean autoplay = true;
    double preloadTime;

    j(MediaInfo media) { this.media = media; }

    public MediaInfo a() { return media; }
    public int b() { return itemId; }
    /** Set by the receiver when the item is queued. */
    public void setItemId(int itemId) { this.itemId = itemId; }
    public boolean c() { return autoplay; }
    public double d() { return preloadTime; }

    public JSONObject j() {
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

    public static class a_2 {
        private final j item;

        public a_2(MediaInfo media) { item = new j(media); }

        public a_2 a(boolean autoplay) { item.autoplay = autoplay; return this; }
        public a_2 a(double preloadTime) { item.preloadTime = preloadTime; return this; }
        public j b() { return item; }
        public j a() { return item; }
    }
}
