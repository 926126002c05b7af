/*
 * Starts a slide show over a list of Collection2 items; single taps are ignored. The list is
 * copied and the static slide-show playlist is cleared. An ItemSelection starting at the selected
 * item, or at the first item when none is selected, is registered in QueueCallbackRegistry. The
 * returned key goes to SlideShowActivity together with the fragment arguments and whether the
 * fragment is a LocalContentFragment.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.QueueCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.Collection2;
import com.selnobex.seagatemedia.util.SearchMetaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Action to start a slide show.
 */
public class PhotoSlideShowAction extends ActionHandler<Collection2> {

    public PhotoSlideShowAction(final DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void onItemClick(Collection2 item) { }

    /**
     * Play a list of items.
     *
     * @param items          list of items
     * @param selectedItem   target item to play
     * @param isCustomizedUI true if the items form a custom list
     */
    @Override
    public void onItemsClick(final List<Collection2> items,
                             final Collection2 selectedItem,
                             final boolean isCustomizedUI) {

        List<Collection2> dataSet = new ArrayList<>();
        dataSet.addAll(items);

        // Only an empty list is rejected; no item is filtered out by location or type.
        if (dataSet.size() > 0) {
            SlideShowContentLayout.clearPlayList();

            ItemSelection<Collection2> iSelection =
                    new ItemSelection<>(dataSet, selectedItem == null
                            ? dataSet.get(0) : selectedItem, false);
            final int key = ServiceLocator.get(QueueCallbackRegistry.class).add(iSelection);
            // arguments is the Bundle returned by getArguments, and the putInt below writes into
            // it rather than into a copy.
            Bundle arguments = fragment.getArguments();
            // The normalized data type's ordinal is added under param_current_data_type only in
            // advanced search with show-all mode on.
            if (fragment.isAdvanceSearchMode() && fragment.isSearchShowAllMode()) {
                ContentListType listType = SearchMetaUtils
                        .normalizeSearchMeta(fragment.getDataType());
                arguments.putInt(fragment.getContext().getString(R.string.param_current_data_type),
                        listType.ordinal());
            }
            SlideShowActivity.show(fragment.getActivity(), key, arguments, null, fragment instanceof LocalContentFragment);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.no_items_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
