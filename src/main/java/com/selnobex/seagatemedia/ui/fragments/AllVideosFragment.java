/*
 * Configures the generic data fragment for the full video list, defaulting to grid display with
 * the grid switcher shown. Tapping a video starts playback and completes the play-demo-video
 * showcase step. Whenever loading finishes or the configuration changes, a delayed task looks at
 * the first visible row, skipping a section header. If that row is the demo video, the task
 * anchors the play-demo showcase to it. Sorting and action-mode options follow the firmware
 * generation, as in the song list.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SettingsStore;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.ui.ShowcaseType;
import com.selnobex.seagatemedia.ui.views.SectionHeaderLayout;
import com.selnobex.seagatemedia.ui.views.VideoItemLayout;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.AllVideosDataView;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment for all videos.
 */
public class AllVideosFragment extends DataFragment<VideoItem> {
    public AllVideosFragment() {
        alphaBarMode = AlphaBarMode.BOTH;
        showGridSwitcher = true;
    }

    @Override
    public AbstractDataView<VideoItem> getAppropriateDataView() {
        return new AllVideosDataView(getActivity());
    }

    @Override
    public ViewMode getDefaultDisplayType() {
        return ViewMode.GRID;
    }

    @Override
    public ContentListType getDataType() {
        // A set customDataType overrides the all-videos type.
        return customDataType == null ? ContentListType.VIDEOS_ALL : customDataType;
    }

    @Override
    public void onItemClicked(VideoItem item) {
        super.onItemClicked(item);
        onSingleClickPlayHandling(item);
        // Called on every tap, whichever video was tapped.
        gsShowcase.complete(ShowcaseType.PLAY_DEMO_VIDEO);
    }

    @Override
    public boolean isSortAvailable() {
        return FirmwareManager.isAtLeastGeneration(
                FirmwareGeneration.SATELLITE_THIRD_GENERATION_FW,
                NasFirmware.CIRRUS_SECOND_GENERATION_FW);
    }

    @Override
    public List<SortOrder> getSortOptions() {
        // Same fallback as the song list: four fixed single-direction orders when
        // ascending/descending sorting is unsupported.
        if (!supportsAscDescSorting()) {
            List<SortOrder> sortOptions = new ArrayList<>();
            sortOptions.add(SortOrder.TITLE_ASC);
            sortOptions.add(SortOrder.DATE_DESC);
            sortOptions.add(SortOrder.SIZE_ASC);
            sortOptions.add(SortOrder.EXTENSION_ASC);
            return sortOptions;
        }
        return super.getSortOptions();
    }

    @Override
    public void onReadyToRemoveProgressView() {
        super.onReadyToRemoveProgressView();
        // Runs after the base class removes the progress view, so the list rows exist by the time
        // the delayed check looks for the first item.
        setItemToBeShowcased();
    }

    @Override
    public List<ItemAction> getActionModeOptions() {
        List<ItemAction> availableActions = new ArrayList<>();
        availableActions.add(ItemAction.PLAY);
        availableActions.add(ItemAction.DOWNLOAD);
        // Unlike the song list, this list never offers ADD_TO_PLAYLIST; DELETE requires the fourth
        // Phoenix generation.
        if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
            availableActions.add(ItemAction.DELETE);
        }
        availableActions.add(ItemAction.SHARE_URLS);
        return availableActions;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setItemToBeShowcased();
    }

    private void setItemToBeShowcased() {
        // The Handler is bound to the calling thread's Looper, and the 600 ms delay lets the
        // RecyclerView lay out its children first. A missing child fails both instanceof checks,
        // so nothing is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = dataView.getRecyclerViewLayoutManager()
                        .getChildAt(0);
                // Row 0 can be a section header; the next child is then the first video row.
                if (view instanceof SectionHeaderLayout) {
                    view = dataView.getRecyclerViewLayoutManager()
                            .getChildAt(1); //Bypass section header
                }
                if (view instanceof VideoItemLayout) {
                    if (((VideoItemLayout) view).isGsVideo()) {
                        gsShowcase.show(getActivity(), ShowcaseType.PLAY_DEMO_VIDEO, view);
                    } else {
                        SettingsStore settings = ServiceLocator.get(SettingsStore.class);
                        settings.setTelemetryEnabled();
                    }
                }
            }
        }, 600);
    }

    @Override
    public int getSearchHint() {
        return R.string.search_hint_videos;
    }
}
