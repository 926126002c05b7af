package com.selnobex.seagatemedia.ui.components.touch;

/**
 * DRAG AND DROP AND SWIPE TO DISMISS Interface for an item that is notified of drag and swipe
 * events.
 */
public interface ItemTouchViewHolder {

    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} first registers
     * an item as being moved or swiped.
     * Implementations should update the item view to indicate its active state.
     */
    void onItemSelected();


    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} has completed the
     * move or swipe, and the active item state should be cleared.
     */
    void onItemClear();
}
