/*
 * Lists video genres as a data screen that starts in grid view, where a click opens a child screen
 * for the genre instead of playing anything. The constructor sets the inherited display flags, and
 * getAppropriateDataView supplies the view that draws the items. Clicks go to
 * childFragmentListener with the clicked item, so the host decides which screen follows. Sorting
 * is limited to title order, long clicks are declined, and the content type falls back to
 * VIDEO_GENRES unless customDataType is set.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.VideoGenresDataView;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.TrackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with Video Genres.
 */
public class VideoGenresFragment extends DataFragment<TrackItem> {

    /**
     * Constructor.
     * Creates {@link VideoGenresFragment} object.
     */
    public VideoGenresFragment() {
        // There is no alphabet bar, but the grid/list switcher is shown, so the GRID default from
        // getDefaultDisplayType is only a starting point.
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
    public AbstractDataView<TrackItem> getAppropriateDataView() {
        return new VideoGenresDataView(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClicked(TrackItem data) {
        super.onItemClicked(data);
        // The base click handling runs first. The host is then asked for a child fragment for this
        // item, which makes a genre drill down rather than play.
        childFragmentListener.onChildFragmentRequested(this, data);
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
        sortOptions.add(SortOrder.TITLE_ASC);
        sortOptions.add(SortOrder.TITLE_DESC);
        return sortOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentListType getDataType() {
        // A non-null customDataType on the base class replaces the genre type, so the same screen
        // can serve another listing. A null value keeps VIDEO_GENRES.
        return customDataType == null ? ContentListType.VIDEO_GENRES : customDataType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSearchHint() {
        return R.string.search_hint_video_genre;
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
    public boolean canHandleLongItemClick(TrackItem data) {
        // Returning false for every item turns off long-click handling on genres.
        return false;
    }
}
