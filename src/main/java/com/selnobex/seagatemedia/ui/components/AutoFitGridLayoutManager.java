/*
 * Grid layout manager that sets its column count from the space the RecyclerView actually has, not
 * from a fixed span. The constructor reads a target item width and a doubled horizontal spacing
 * from resources. On the first layout pass with a nonzero size, onLayoutChildren measures the
 * space inside the padding. calculateSpanCount turns that space into a span count and a column
 * width, which getColumnWidth reports. calculateSpanCount also rewrites horizontalSpacing, so
 * later calculations start from the adjusted value.
 */
package com.selnobex.seagatemedia.ui.components;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.selnobex.goflexsatellite.R;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    private int itemWidth;
    private boolean squareItems;
    private int horizontalSpacing;
    private boolean spanCountDirty = true;
    private int columnWidth;

    public AutoFitGridLayoutManager(Context context, boolean squareItems) {
        super(context, 1);
        this.squareItems = squareItems;
        horizontalSpacing = (int) context.getResources()
                .getDimension(R.dimen.item_decoration_horizontal) * 2;
        if (squareItems) {
            itemWidth = (int) context.getResources()
                    .getDimension(R.dimen.square_griditem_width);
            columnWidth = (int) context.getResources()
                    .getDimension(R.dimen.square_griditem_width);
        } else {
            itemWidth = (int) context.getResources()
                    .getDimension(R.dimen.photo_griditem_width);
            columnWidth = (int) context.getResources()
                    .getDimension(R.dimen.photo_griditem_width);
        }
        // A resource width of zero or less falls back to 48dp. Otherwise setItemWidth gets the
        // same value, changes nothing and leaves spanCountDirty at its initial true.
        setItemWidth(resolveItemWidth(context, itemWidth));
    }

    private int resolveItemWidth(Context context, int itemWidth) {
        if (itemWidth <= 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    context.getResources().getDisplayMetrics());
        }
        return itemWidth;
    }

    private void setItemWidth(int newItemWidth) {
        if ((newItemWidth > 0) && (newItemWidth != itemWidth)) {
            itemWidth = newItemWidth;
            spanCountDirty = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // Before measurement the width or height is 0, so the span is left alone until a real size
        // arrives. Clearing the flag afterwards makes later layouts reuse the computed span.
        if (spanCountDirty && (itemWidth > 0) && (width > 0) && (height > 0)) {
            // Vertical scrolling lays columns across the width; horizontal scrolling lays them
            // down the height.
            int availableSpace = (getOrientation() == VERTICAL)
                    ? (width - getPaddingRight() - getPaddingLeft()) : (height - getPaddingTop()
                    - getPaddingBottom());
            int totalSpanCount = calculateSpanCount(availableSpace);
            setSpanCount(totalSpanCount);
            spanCountDirty = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Example with 1000px available, item width 150 and spacing 16: 6 columns leave 100px, which
     * is 16.67 per item and more than 16, so lines is 7. Then 1000/7 gives 142 and a column width
     * of 110. The new spacing is (1000-770)/8 = 28, the final column width is 142-56 = 86, and the
     * span is 1000/86 = 11.
     */
    private int calculateSpanCount(int availableSpace) {
        int desiredItemWidth = itemWidth;
        int columns = columnWidth = desiredItemWidth;
        int totalSpanCount = availableSpace / columns;
        int leftOver = availableSpace - (columns * totalSpanCount);

        float leftOverEachItem = (float) leftOver / totalSpanCount;
        // Below half a column lines rounds to 0, so the block is skipped.
        int lines = Math.round((float) availableSpace / columns);
        if (lines > 0 && leftOverEachItem > horizontalSpacing) {
            float newSpanCount = availableSpace / lines;
            columnWidth = Math.round(newSpanCount - 2 * horizontalSpacing);
            int newHorizontalSpacing = (availableSpace - lines * columnWidth) / (lines + 1);
            horizontalSpacing = Math.round(newHorizontalSpacing);
            columnWidth = Math.round(newSpanCount - 2 * horizontalSpacing);
        }
        // Column width never exceeds the desired item width. With 1000px and width 200 nothing is
        // left over, so the span is 5.
        if (desiredItemWidth <= columnWidth) {
            columnWidth = desiredItemWidth;
        }
        return Math.max(1, availableSpace / columnWidth);
    }

    public int getColumnWidth() {
        return columnWidth;
    }
}
