/*
 * Lists the filter items of one category, each a MediaItem, on top of FiltersAbstractDataView. The
 * view keeps a reference to that category for callers. Holder creation handles only FILTER_ITEM
 * rows, inflating the child row layout for the current ViewMode with a click listener. Binding
 * hands each MediaItem to its row.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.FilterCategoryDetailsItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;

/**
 * DataView implementation for filter items
 */
public class FilterCategoryDetailsDataView extends FiltersAbstractDataView<MediaItem> {


    /**
     * The category whose filter items are displayed by this view
     */
    private MediaGroup parentCategory;


    /**
     * Returns the category exactly as last set, or null if setParentCategory was never called.
     */
    public MediaGroup getParentCategory() {
        return parentCategory;
    }

    /**
     * Only stores the reference; the rows already shown are not rebound or refreshed by this call.
     */
    public void setParentCategory(MediaGroup parentCategory) {
        this.parentCategory = parentCategory;
    }


    public FilterCategoryDetailsDataView (Context context) {
        // Leaves parentCategory null until setParentCategory is called.
        super(context);

    }


    public FilterCategoryDetailsDataView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {

        // viewType must be a BaseListAdapter.ItemType ordinal or this throws; any type but
        // FILTER_ITEM returns null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            
            case FILTER_ITEM:
                // Inflated without attaching, with only a click listener; the cast needs the row
                // layout's root to be a FilterCategoryDetailsItemLayout.
                FilterCategoryDetailsItemLayout srl = (FilterCategoryDetailsItemLayout) inflater.inflate(
                    LayoutResolver.childRowLayout(viewMode), parent, false);
                srl.setOnClickListener(onItemClickListener);
                return new GenericViewHolder(srl);
        }
        return null;
    }


    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // The entry comes back as a MediaItem with no cast; a null entry leaves the holder as it
        // was.
        MediaItem item = adapter.getItem(position);
        if (item != null){

            holder.setData(item, dataDisplayType);
            if (holder.getHolderView() instanceof FilterCategoryDetailsItemLayout) {
                ((FilterCategoryDetailsItemLayout) holder.getHolderView()).setValue(item);
            }
        }

    }

}
