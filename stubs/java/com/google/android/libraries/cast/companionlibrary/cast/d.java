// Stand-in for the Cast Companion Library's MediaQueue under its obfuscated name d (not served): the items queued on the receiver and the current one.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.gms.cast.MediaQueueItem;
import java.util.ArrayList;
import java.util.List;

public class d {
    final List<MediaQueueItem> items = new ArrayList<>();
    int current = -1;

    /** The queued items. */
    public List<MediaQueueItem> a() { return items; }
    /** The current item, or null. */
    public MediaQueueItem b() { return current >= 0 && current < items.size() ? items.get(current) : null; }
    /** The number of queued items. */
    public int e() { return items.size(); }
    /** The index of the current item (-1 when none). */
    public int g() { return current; }
}
