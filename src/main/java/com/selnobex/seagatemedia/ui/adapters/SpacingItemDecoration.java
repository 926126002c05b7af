/*
 * Puts a bottom gap under every item, and left and right insets on every view except a
 * SectionHeaderLayout, using dimension resources that are read lazily and then cached.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;

/**
 * This item decoration realizes the space between items.
 */

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;

    private int verticalSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect to zero, so any side not set below stays 0.
        super.getItemOffsets(outRect, view, parent, state);
        // Both dimensions are read again while either is still zero.
        if (horizontalSpacing == 0 || verticalSpacing == 0) {
            horizontalSpacing = (int) view.getContext().getResources().getDimension(R.dimen.item_decoration_horizontal);
            verticalSpacing = (int) view.getContext().getResources().getDimension(R.dimen.item_decoration_vertical);
        }
        // Section header views get no side insets, only the bottom gap.
        if (!(view instanceof SectionHeaderLayout)) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
        }
        outRect.bottom = verticalSpacing;
    }
}
