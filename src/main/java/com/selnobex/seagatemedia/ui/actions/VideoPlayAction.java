/*
 * Opens ImageFile items either in the slide show or in an external app. A tap calls stopCast and
 * picks PLAY_LOCALLY for a LocalContentFragment, and playItem and playItems replace PLAY_LOCALLY
 * with PLAY before calling showItem or showItems. A single item opens in SlideShowActivity when it
 * is supported and not loaded, and externally otherwise. A list keeps only its local-path items,
 * registers them as an ItemSelection in ComponentCallbackRegistry, and opens the slide show by the
 * returned key.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Actions that open a video item.
 */
public class VideoPlayAction extends ActionHandler<ImageFile> {
    public VideoPlayAction(final DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void onItemClick(ImageFile item) {
        // stopCast runs before every display path, including the external one.
        stopCast();
        playItem(item, fragment instanceof LocalContentFragment ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }

    /**
     * Both branches call showItem; only the PLAY_LOCALLY value is replaced.
     */
    public void playItem(ImageFile item, PlaybackAction action) {
        if (action == PlaybackAction.PLAY_LOCALLY) {
            showItem(item, PlaybackAction.PLAY);
        } else {
            showItem(item, action);
        }
    }

    @Override
    public void onItemsClick(List<ImageFile> items,
                             ImageFile selectedItem,
                             boolean isCustomizedUI) {
        stopCast();
        playItems(items, selectedItem, isCustomizedUI, fragment instanceof LocalContentFragment ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }

    public void playItems(List<ImageFile> items,
                          ImageFile selectedItem,
                          boolean isCustomizedUI,
                          PlaybackAction action) {
        if (action == PlaybackAction.PLAY_LOCALLY) {
            showItems(items, selectedItem, isCustomizedUI, PlaybackAction.PLAY);
        } else {
            showItems(items, selectedItem, isCustomizedUI, action);
        }
    }

    /**
     * Search arguments are used in search mode and the fragment's arguments otherwise. A loaded or
     * unsupported item goes to openFileExternally.
     */
    public void showItem(ImageFile item, PlaybackAction action) {
        // A photo the slide show can show goes there (a drive list's one loads the rest of its
        // list); another format (raw, tiff) opens externally.
        if (item.isSupported() && !item.isLoaded()) {
            SlideShowContentLayout.clearPlayList();
            Bundle args = fragment.isInSearchMode()
                    ? fragment.tryGetSearchArguments() : fragment.getArguments();
            SlideShowActivity.show(activity, item, args, fragment instanceof LocalContentFragment);
        } else {
            MediaUtils2.openFileExternally(activity, item);
        }
    }

    /**
     * Play a list of items
     *
     * @param items          list of items
     * @param selectedItem   target item to play
     * @param isCustomizedUI true if the items form a custom list
     */
    public void showItems(List<ImageFile> items,
                          ImageFile selectedItem,
                          boolean isCustomizedUI,
                          PlaybackAction action) {
        // start is the selection, or the first item when none is selected. The list opens
        // externally, with only start, when the selection is not a local path or the single item
        // is not local. Example: items [remote, local] with no selection keep only the local one
        // in the list, while start stays the remote first item.
        ImageFile start = selectedItem != null ? selectedItem : items.get(0);
        boolean openExternally = selectedItem != null && !selectedItem.isLocalPath();
        openExternally = openExternally || (items.size() == 1 && !items.get(0).isLocalPath());
        if (!openExternally) {
            // The list is widened to FileEntry to fit ItemSelection<FileEntry>, and the copy
            // leaves the caller's list unchanged.
            List<FileEntry> playList = new ArrayList<>();
            playList.addAll(items);
            Iterator<FileEntry> iter = playList.iterator();
            while (iter.hasNext()) {
                FileEntry item = iter.next();
                if (!item.isLocalPath()) {
                    iter.remove();
                }
            }
            if (playList.size() > 0) {
                SlideShowContentLayout.clearPlayList();
                ItemSelection<FileEntry> iSelection =
                        new ItemSelection<>(playList, start, isCustomizedUI);
                final int key = ServiceLocator.get(ComponentCallbackRegistry.class).add(iSelection);
                // The activity receives selectedItem, which may be null, rather than start.
                SlideShowActivity.show(activity, key, fragment.getArguments(), selectedItem, this.fragment instanceof LocalContentFragment);
            } else {
                // Reached when no local item is left, for example with several remote items and no
                // selection.
                Toast.makeText(activity, R.string.no_items_supported, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            MediaUtils2.openFileExternally(activity, start);
        }
    }
}
