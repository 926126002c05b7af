/*
 * Reuses the all-songs fragment's behaviour but supplies the now-playing data view. Its
 * constructor runs after the parent's, so the parent's alphabet bar mode BOTH is replaced with
 * LIST.
 */
package com.selnobex.seagatemedia.ui.fragments;

import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllSongsNowPlaylingDataView;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

/**
 * Fragment for displaying now playing songs.
 */
public class AllSongsNowPlaylingFragment extends AllSongsFragment {

    public static final String TAG = FilterDataFragment.class.getSimpleName();

    public AllSongsNowPlaylingFragment() {
        alphaBarMode = AlphaBarMode.LIST;
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        // Returns the same list default as the parent.
        return ViewMode.LIST;
    }

    @Override
    public AbstractDataView<AudioFile> getAppropriateDataView() {
        return new AllSongsNowPlaylingDataView(getActivity());
    }
}
