/*
 * Binds each overlay icon (move, copy, delete, rename, waiting, sync) to its drawable resource id,
 * and indexes the constants by that id in a static map filled once when the class loads.
 */
package com.selnobex.seagatemedia.uicommon.display;

import com.selnobex.goflexsatellite.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum OverlayIcon {

    OVERLAY_MOVE(R.drawable.overlay_move_button),

    OVERLAY_COPY(R.drawable.overlay_copy_button),

    OVERLAY_DELETE(R.drawable.overlay_delete_button),

    OVERLAY_RENAME(R.drawable.overlay_rename_button),

    OVERLAY_WAITING(R.drawable.overlay_waiting_button),

    OVERLAY_SYNC(R.drawable.base_operation_sync);

    /**
     * Keyed by drawable id; if two constants shared an id, put would keep only the later one.
     */
    private static final Map<Integer, OverlayIcon> iconLookup =
            new HashMap<Integer, OverlayIcon>();

    static {
        for (OverlayIcon icon : EnumSet.allOf(OverlayIcon.class)) {
            iconLookup.put(icon.getIconResId(), icon);
        }
    }

    private int iconResId;

    OverlayIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
