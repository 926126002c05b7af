// Stand-in for the Cast Companion Library's MediaQueue (not served): the items queued on the receiver and the current one.
package com.google.android.libraries.cast.companionlibrary.cast;

import com.google.android.gms.cast.MediaQueueItem;
import java.util.ArrayList;
import java.util.List;

public class MediaQueue {
    final List<MediaQueueItem> items = new ArrayList<>();
    int current = -1;

    /** The queued items. */
    public List<MediaQueueItem> getQueueItems() { return items; }
    /** The current item, or null. */
    public MediaQueueItem getCurrentItem() { return current >= 0 && current < items.size() ? items.get(current) : null; }
    /** The number of queued items. */
    public int getCount() { return items.size(); }
    /** The index of the current item (-1 when none). */
    public int getCurrentItemPosition() { return current; }
}
