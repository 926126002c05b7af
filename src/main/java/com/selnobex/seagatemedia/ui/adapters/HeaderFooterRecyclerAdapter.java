/*
 * Base for RecyclerView adapters over NamedItem lists. setGeneralList first resets the media,
 * header and footer lists kept by BaseListAdapter. It copies the catalog into the media list,
 * updates the header and footer flags, and hands a fresh copy to the base class. View types come
 * from each item's class. Creating and binding holders is left to subclasses, which also receive
 * the current display mode.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;
import com.selnobex.seagatemedia.util.NamedItem;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterRecyclerAdapter<F extends NamedItem>
        extends BaseListAdapter<F, GenericViewHolder> {

    /**
     * Clears all three lists and refills only the media list. The header and footer lists are not
     * filled afterwards, so both flags end up false.
     */
    private List<F> buildHeaders(List<F> catalog) {
        getMediaList().clear();
        getHeadersList().clear();
        getFootersList().clear();
        getMediaList().addAll(catalog);

        List<F> result = resolveHeadersAndFooters(catalog);
        setHasHeaders(getHeadersList().size() > 0);
        setHasFooters(getFootersList().size() > 0);
        return result;
    }

    /**
     * Returns a new list with the same items in order. The base class then holds its own list, not
     * the caller's.
     */
    private List<F> resolveHeadersAndFooters(List<F> catalog) {
        List<F> result = new ArrayList<>();
        result.addAll(catalog);
        return result;
    }

    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateAppropriateViewHolder(parent, viewType, getDisplayType());
    }

    @Override
    public void onBindViewHolder(GenericViewHolder holder, int position) {
        onBindAppropriateViewHolder(holder, position);
    }

    @Override
    public F getItem(int position) {
        // Positions index the list passed to the base class, which matches the catalog one to one.
        return getGeneralList().get(position);
    }

    @Override
    public int getItemViewType(int position) {
        NamedItem item = getGeneralList().get(position);
        // MediaGroup is tested first, so an item that is both a MediaGroup and a MediaItem gets
        // FILTER_CATEGORY. Any other NamedItem gets ITEM.
        if (item instanceof MediaGroup) {
            return ItemType.FILTER_CATEGORY.ordinal();
        } else if (item instanceof MediaItem) {
            return ItemType.FILTER_ITEM.ordinal();
        } else {
            return ItemType.ITEM.ordinal();
        }
    }

    @Override
    public void setGeneralList(List<F> generalList) {
        super.setGeneralList(buildHeaders(generalList));
    }

    /**
     * Draws nothing behind a swiped row.
     */
    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, Canvas c) {

    }

    protected abstract GenericViewHolder onCreateAppropriateViewHolder(ViewGroup parent,
                                                                       int viewType, ViewMode mode);

    protected abstract void onBindAppropriateViewHolder(GenericViewHolder holder,
                                                        int position);
}
