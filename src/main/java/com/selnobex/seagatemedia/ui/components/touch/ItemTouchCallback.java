/*
 * Connects ItemTouchHelper gestures to an ItemTouchAdapter and to view holders that implement
 * ItemTouchViewHolder. getMovementFlags decides, row by row, which drags and swipes are allowed.
 * onMove and onSwiped pass the outcome to the adapter, and onChildDraw lets the adapter paint a
 * swipe background before the default drawing. onSelectedChanged and clearView tell the holder
 * when a gesture starts and ends. The three flags start false and change only through their
 * setters.
 */
package com.selnobex.seagatemedia.ui.components.touch;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;

/**
 * DRAG AND DROP AND SWIPE TO DISMISS
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchAdapter listener;
    /**
     * All three flags start false, so there is no long-press drag and no swipe from the item view
     * until the setters enable them.
     */
    private boolean longPressDragEnabled;
    private boolean itemViewSwipeEnabled;
    private boolean dragEnabled;

    public ItemTouchCallback(ItemTouchAdapter listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return itemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        // Header and footer rows get no flags, so they never move or swipe. View types are
        // compared with enum ordinals, so the adapter must report ordinals as its view types.
        if ((viewHolder.getItemViewType() == BaseListAdapter.ItemType.HEADER
                .ordinal()) || viewHolder
                .getItemViewType() == BaseListAdapter.ItemType.FOOTER.ordinal()) {
            dragFlags = swipeFlags = 0;
        } else {
            // Grids may drag in all four directions but never swipe; any other layout manager
            // drags only vertically.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT |
                        ItemTouchHelper.RIGHT;
                swipeFlags = 0;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // With dragEnabled set, swiping is limited to END; otherwise both START and END
                // are allowed.
                swipeFlags = dragEnabled
                             ? ItemTouchHelper.END
                             : (ItemTouchHelper.START | ItemTouchHelper.END);
            }

        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // The adapter's return value is not used. Returning true always tells ItemTouchHelper that
        // the swap took place.
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder, direction);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // We only want the active item
        if ((actionState != ItemTouchHelper.ACTION_STATE_IDLE) &&
                (viewHolder instanceof ItemTouchViewHolder)) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c,
                            RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX,
                            float dY,
                            int actionState,
                            boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only the sign of dX matters: negative means LEFT, and zero or positive means RIGHT.
            // The adapter paints its background before the default drawing runs.
            int direction = (dX < 0)
                            ? ItemTouchHelper.LEFT
                            : ItemTouchHelper.RIGHT;
            listener.onSetSwipeBackground(viewHolder, direction, c);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The holder is notified after the default cleanup has reset the view.
        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }

    /**
     * Allow long press drag/drop.
     * @param longPressDragEnabled Flag to allow/desallow long press drag
     */
    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressDragEnabled = longPressDragEnabled;
    }

    /**
     * Allow swipe events
     * @param itemViewSwipeEnabled Flag to allow/desallow swipe events
     */
    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        this.itemViewSwipeEnabled = itemViewSwipeEnabled;
    }

    /**
     * Read only by getMovementFlags, and only for non-grid layouts.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return this.dragEnabled;
    }
}
