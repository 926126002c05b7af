/*
 * Narrows the inherited genre video list to one folder, which is passed in through the fragment
 * arguments. It reports VIDEO_HOME_VIDEOS as its content type, offers date and size sorting, and
 * marks itself as a root screen.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;

import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with Video titles from home folder only.
 */
public class VideoHomeVideosFragment extends VideoGenreVideosFragment {


    public VideoHomeVideosFragment() {
    }


    /**
     * The folder goes into the argument Bundle, wrapped in a ContentArguments.StringArgument, so
     * it survives fragment re-creation. It is stored under the key the caller passes, and that key
     * must match the one used wherever the argument is read.
     */
    public static VideoHomeVideosFragment newInstance(String folderArgumentName, String folder) {
        VideoHomeVideosFragment fragment = new VideoHomeVideosFragment();
        Bundle args = new Bundle();
        ContentArguments.StringArgument folderDataId = new ContentArguments.StringArgument();
        folderDataId.stringArgument = folder;

        args.putSerializable(folderArgumentName, folderDataId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ContentListType getDataType() {
        return ContentListType.VIDEO_HOME_VIDEOS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SortOrder> getSortOptions() {
        // Replaces the inherited options with date order and size order, each ascending and
        // descending. Title order is not offered here.
        List<SortOrder> sortOptions = new ArrayList<>();
        sortOptions.add(SortOrder.DATETIME_ASC);
        sortOptions.add(SortOrder.DATETIME_DESC);
        sortOptions.add(SortOrder.SIZE_ASC);
        sortOptions.add(SortOrder.SIZE_DESC);
        return sortOptions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRootFragment() {
        // Unlike the per-year video list, this screen reports itself as a root.
        return true;
    }
}
