/*
 * Adds a bottom gap under every item except the last adapter position, using a dimension resource
 * that is read on first use and then cached.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selnobex.goflexsatellite.R;

public class BottomSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Zero means the dimension has not been loaded yet, so a resource that resolves to 0 is
        // read again on every call.
        if(spacing == 0) {
            spacing = (int) view.getContext().getResources().getDimension(R.dimen.item_decoration_vertical);
        }

        if(parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = spacing;
        }
    }
}
