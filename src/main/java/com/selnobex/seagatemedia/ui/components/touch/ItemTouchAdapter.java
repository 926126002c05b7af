package com.selnobex.seagatemedia.ui.components.touch;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 * DRAG AND DROP AND SWIPE TO DISMISS Interface for Swipe and Drag events in items
 */
public interface ItemTouchAdapter {
    /**
     * On moved
     * @param fromPosition
     * @param toPosition
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * On swiped
     * @param viewHolder
     * @param direction
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction);

    /**
     * On swiped, set background drawable
     * @param viewHolder
     * @param direction
     */
    void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int direction, Canvas c);
}
