/*
 * Shows recently used files as a grid or list with no alpha bar, filtered to one media category at
 * a time. The category lives in the fragment's arguments: showRecentByType writes it there and
 * requests a fresh initial load through a UI event, and onResume reads it back into
 * mRecentDataType and refreshes. Tapping a video, image or audio file plays it together with a
 * playlist of items of the same type. The action-mode options depend on the current category and
 * the firmware, and search and sorting are turned off.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.ui.views.dataview.AbstractDataView;
import com.selnobex.seagatemedia.ui.views.dataview.GenericDataView;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments.StringArgument;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.MediaCategory;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class RecentItemsFragment extends DataFragment<FileEntry>
{
    
    /**
     * This is set on resume and by showRecentByType. While it is null, getActionModeOptions offers
     * only DOWNLOAD and SHARE_URLS.
     */
    @RuntimeMarker
    private MediaCategory mRecentDataType;
    
    public RecentItemsFragment()
    {
        alphaBarMode = AlphaBarMode.NONE;
    }

    @Override
    public AbstractDataView<FileEntry> getAppropriateDataView()
    {
        return new GenericDataView(getActivity());
    }
    
    @Override
    public ViewMode getDefaultDisplayType()
    {
        return ViewMode.GRID;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The view shown is the category in the arguments, where the section's first load and
        // showRecentByType write it.
        mRecentDataType = MediaCategory.valueOf(((StringArgument) getArguments()
                .getSerializable(getString(R.string.param_data_fragment_argument))).stringArgument);
        refreshData();
    }

    public void showRecentByType(MediaCategory dataType)
    {
        // The field is set at once so that the action-mode options match the new category before
        // the data arrives.
        mRecentDataType = dataType;
        initialLoading.setVisibility(View.VISIBLE);
        StringArgument arg = new StringArgument();
        arg.stringArgument = dataType.name();
        // Existing arguments are reused and updated in place, so a later onResume reads this same
        // category.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        // Stores the content list type, which here is always RECENTLY, next to the category in the
        // load request.
        bundle.putInt(getString(R.string.param_current_data_type), getDataType().ordinal());
        bundle.putSerializable(getString(R.string.param_data_fragment_argument), arg);
        dispatchUiEvent(BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED, bundle);

    }
    
    @Override
    public ContentListType getDataType()
    {
        return ContentListType.RECENTLY;
    }
    
    @Override
    public void onItemClicked(FileEntry item)
    {
        super.onItemClicked(item);

        // A raw list, so that it can hold whichever typed list getAllItemsOfType returns.
        List playlist = null;
        if (canPlayAllSameItemsOnSingleClick())
        {
            if (item instanceof VideoItem)
            {
                // The raw class cast only satisfies the method's generic signature; the class
                // actually passed is VideoItem.
                playlist = getDataView().getAllItemsOfType((Class<? extends ContentSection>) (Class) VideoItem.class);
            }
            else if (item instanceof ImageFile)
            {
                playlist = getDataView().getAllItemsOfType((Class<? extends ContentSection>) (Class) ImageFile.class);
            }
            else if (item instanceof AudioFile)
            {
                playlist = getDataView().getAllItemsOfType((Class<? extends ContentSection>) (Class) AudioFile.class);
            }
        }

        boolean fileToPlay = item instanceof VideoItem
                || item instanceof ImageFile || item instanceof AudioFile;
        // Media items still get a one-item playlist when playing all is off. Other entries keep a
        // null playlist.
        if (fileToPlay && playlist == null)
        {
            playlist = new ArrayList<>();
            playlist.add(item);
        }
        
        onSingleClickPlayHandling(item, playlist);
    }
    
    @Override
    public List<ItemAction> getActionModeOptions()
    {
        List<ItemAction> options = new ArrayList<>();
        // With no category set, only DOWNLOAD and SHARE_URLS are offered.
        if (mRecentDataType != null)
        {
            switch (mRecentDataType)
            {
            // Videos get PLAY only when playing all items on a single tap is allowed. Photos and
            // music always get PLAY and then fall through to the default's break.
            case VIDEOS:
                if (canPlayAllSameItemsOnSingleClick())
                {
                    options.add(ItemAction.PLAY);
                }
                break;
            case PHOTOS:
            case MUSIC:
                options.add(ItemAction.PLAY);
            default:
                break;
            }

            // Newer firmware, or a passing NAS check, adds ADD_TO_PLAYLIST for photos and music.
            // Example: PHOTOS on such a device gives PLAY, ADD_TO_PLAYLIST, DOWNLOAD, SHARE_URLS,
            // while VIDEOS without play-all gives DOWNLOAD, SHARE_URLS.
            if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) || FirmwareManager.isSeagateNas())
            {
                switch (mRecentDataType)
                {
                case PHOTOS:
                case MUSIC:
                    options.add(ItemAction.ADD_TO_PLAYLIST);
                default:
                    break;
                }
            }
        }
        // These two options are appended last, whatever the category.
        options.add(ItemAction.DOWNLOAD);
        options.add(ItemAction.SHARE_URLS);

        return options;
    }
    
    @Override 
    public boolean isSearchAvailable()
    {
        return false;
    }
    
    @Override 
    public boolean isSortAvailable()
    {
        return false;
    }
    
    @Override 
    public boolean supportsListAndGrid()
    {
        return true;
    }
}
