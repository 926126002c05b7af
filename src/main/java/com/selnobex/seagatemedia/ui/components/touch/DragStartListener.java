package com.selnobex.seagatemedia.ui.components.touch;

import android.support.v7.widget.RecyclerView;

/**
 * DRAG AND DROP AND SWIPE TO DISMISS
 */
public interface DragStartListener {
    /**
     * Called when a view is requesting a start of a drag.
     * @param viewHolder The holder of the view to drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
