/*
 * Lists filter categories, each a MediaGroup, on top of FiltersAbstractDataView. Holder creation
 * handles only the FILTER_CATEGORY view type, inflating the group layout for the current ViewMode
 * with a click listener but no long-click listener. Binding passes the category to its row.
 * clearAllFilters empties the chosen filter items of every displayed category and then refreshes
 * the list.
 */
package com.selnobex.seagatemedia.ui.views.dataview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selnobex.seagatemedia.ui.adapters.BaseListAdapter;
import com.selnobex.seagatemedia.ui.views.FilterCategoryItemLayout;
import com.selnobex.seagatemedia.ui.views.GenericViewHolder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.item.LayoutResolver;
import com.selnobex.seagatemedia.util.MediaGroup;

/**
 * DataView implementation for filter categories
 */
public class FilterCategoryDataView extends FiltersAbstractDataView<MediaGroup> {

    public FilterCategoryDataView (Context context) {
        // Passes straight through to the base class; no state of its own is set here.
        super(context);

    }


    public FilterCategoryDataView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    @Override
    protected GenericViewHolder onCreateSpecificViewHolder(ViewGroup parent, int viewType,
                                                           ViewMode viewMode) {


        // viewType is read as a BaseListAdapter.ItemType ordinal and throws if out of range; any
        // type but FILTER_CATEGORY returns null.
        switch (BaseListAdapter.ItemType.values()[viewType]) {
            
            case FILTER_CATEGORY:
                // Inflated with attachToRoot false so the list attaches the row; the cast needs
                // the layout root to be a FilterCategoryItemLayout.
                FilterCategoryItemLayout gmil = (FilterCategoryItemLayout) inflater.inflate(
                    LayoutResolver.groupLayout(viewMode), parent, false);
                gmil.setOnClickListener(onItemClickListener);
                return new GenericViewHolder(gmil);
        }
        return null;
    }


    @Override
    protected void onBindSpecificViewHolder(DataAdapter adapter, GenericViewHolder holder,
                                            int position) {
        // The adapter is typed to MediaGroup here, so no cast is needed; a null entry skips
        // binding.
        MediaGroup item = adapter.getItem(position);
        if (item != null) {

            holder.setData(item, dataDisplayType);
            if (holder.getHolderView() instanceof FilterCategoryItemLayout) {
                ((FilterCategoryItemLayout) holder.getHolderView()).setValue(item);
            }
        }

    }


    /**
     * Clear all selections of filter items across all categories
     */
    public void clearAllFilters() {
        // The lock on displayableItems is held through the loop and the refresh, so other code
        // that locks the same list cannot change it mid-loop. On an empty list nothing is cleared,
        // but the change is still reported.
        synchronized (displayableItems){
            for( MediaGroup category : displayableItems ){
                category.clearItems();
            }
            notifyDatasetChanged();
        }

    }

}
