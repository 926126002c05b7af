/*
 * Lists the years that have videos as a data screen that starts in grid view, where a click opens
 * a child screen for that year. The constructor sets the inherited display flags, and
 * getAppropriateDataView supplies VideoYearsDataView to draw the items. Clicks go to
 * childFragmentListener with the clicked item. Sorting is by date, newest first by default, long
 * clicks are declined, and the content type falls back to VIDEO_YEARS unless customDataType is
 * set.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.VideoYearsDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.ListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with Video Years.
 */
public class VideoYearsFragment extends DataFragment<ListItem> {

    /**
     * Constructor.
     * Creates {@link VideoYearsFragment} object.
     */
    public VideoYearsFragment() {
        // There is no alphabet bar, but the grid/list switcher is shown, so the GRID default below
        // can be changed by the user.
        alphaBarMode = AlphaBarMode.NONE;
        showGridSwitcher = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AbstractDataView<ListItem> getAppropriateDataView() {
        return new VideoYearsDataView(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClicked(ListItem data) {
        super.onItemClicked(data);
        // The base click handling runs first. The host is then asked for a child fragment for this
        // year, which leads to a per-year video list rather than playback.
        childFragmentListener.onChildFragmentRequested(this, data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SortOrder getDefaultSortType() {
        // Newest first. The default must be one of the two entries that getSortOptions returns,
        // and DATE_DESC is one of them.
        return SortOrder.DATE_DESC;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SortOrder> getSortOptions() {
        List<SortOrder> sortOptions = new ArrayList<>();
        sortOptions.add(SortOrder.DATE_ASC);
        sortOptions.add(SortOrder.DATE_DESC);
        return sortOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentListType getDataType() {
        // A non-null customDataType on the base class replaces VIDEO_YEARS, so the same screen can
        // serve another listing.
        return customDataType == null ? ContentListType.VIDEO_YEARS : customDataType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchHint() {
        return R.string.search_hint_video_year;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isParentFragment() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandleLongItemClick(ListItem data) {
        // Returning false for every item turns off long-click handling on years.
        return false;
    }
}
