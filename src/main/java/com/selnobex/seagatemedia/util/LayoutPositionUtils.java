/*
 * Records a RecyclerView's scroll place as the adapter index of the first fully visible item, with
 * an offset of 0, and later scrolls back to that index. Only a LinearLayoutManager or a subclass
 * of it is read or moved; any other layout manager is ignored.
 */
package com.selnobex.seagatemedia.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LayoutPositionUtils {
    /**
     * capture the current scroll position
     */
    public static ScrollPosition captureScrollPosition(
            RecyclerView.LayoutManager layoutManager, int iconAlpha, boolean animate) {
        int itemPosition = 0;
        int itemOffset = 0;
        // Any other manager leaves the index at 0. The call returns NO_POSITION (-1) when no item
        // is fully visible.
        if (layoutManager instanceof LinearLayoutManager) {
            itemPosition = ((LinearLayoutManager) layoutManager)
                    .findFirstCompletelyVisibleItemPosition();
        }

        return new ScrollPosition(itemPosition, itemOffset);
    }

    /**
     * restore the scroll position
     */
    public static void restoreScrollPosition(RecyclerView.LayoutManager layoutManager,
                                             ScrollPosition scrollPosition) {
        // A null position leaves the list where it is.
        if (scrollPosition != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager)
                        .scrollToPosition(scrollPosition.getPosition());
            }
        }
    }

}
