/*
 * Opens FileEntry items in the slide show, which accepts only local-path items and VideoItem
 * instances. A single tap opens SlideShowActivity on that item, sends a non-local ImageFile to an
 * external app, and shows a toast for anything else. A list tap filters the list to showable
 * items, registers an ItemSelection in ComponentCallbackRegistry, and opens the slide show by its
 * key. Both paths clear the static slide-show playlist before opening it.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Action to start a slide show.
 */
public class SlideShowAction extends ActionHandler<FileEntry> {

    public SlideShowAction(final DataFragment fragment) {
        super(fragment);
    }

    /**
     * Action for clicking a single item.
     *
     * @param item The item selected
     */
    @Override
    public void onItemClick(final FileEntry item) {
        // A VideoItem passes even when its path is not local; the ImageFile branch is reached only
        // by remote non-video items.
        if (item.isLocalPath() || item instanceof VideoItem) {
            SlideShowContentLayout.clearPlayList();
            ContentListType curType = fragment.getDataType();
            boolean isFromMediaMoments = curType == ContentListType.MEDIA_MOMENTS;
            // Search arguments win when the fragment is in search mode. Otherwise, media-moment
            // arguments built for the item are used for MEDIA_MOMENTS lists and the fragment's
            // arguments for other lists. isFromMediaMoments is passed on in every case.
            Bundle params = isFromMediaMoments
                    ? MediaUtils2.buildMediaMomentArgs(fragment, item) : fragment.getArguments();
            Bundle args = fragment.isInSearchMode() ? fragment.tryGetSearchArguments() : params;
            SlideShowActivity.show(activity, item, args, isFromMediaMoments);
        } else if (item instanceof ImageFile) {
            MediaUtils2.openFileExternally(activity, (ImageFile) item);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.no_items_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Play a list of items.
     *
     * @param items          list of items
     * @param selectedItem   target item to play
     * @param isCustomizedUI true if the items form a custom list
     */
    @Override
    public void onItemsClick(final List<FileEntry> items,
            final FileEntry selectedItem,
            final boolean isCustomizedUI) {
        // start is chosen before filtering, so a remote non-video selection or first item is not
        // in playList yet still becomes the start item. An empty list with no selection throws on
        // get(0).
        FileEntry start = selectedItem == null ? items.get(0) : selectedItem;
        List<FileEntry> playList = new ArrayList<>();
        playList.addAll(items);

        Iterator<FileEntry> iter = playList.iterator();
        while (iter.hasNext()) {
            FileEntry item = iter.next();
            if (!item.isLocalPath() && !(item instanceof VideoItem)) {
                iter.remove();
            }
        }

        // If filtering removes every item, a toast is shown instead of an empty slide show.
        if (playList.size() > 0) {
            SlideShowContentLayout.clearPlayList();
            // isCustomizedUI is passed through to the selection here. The activity receives
            // selectedItem, which may be null, rather than start.
            ItemSelection<FileEntry> iSelection =
                    new ItemSelection<>(playList, start, isCustomizedUI);
            final int key = ServiceLocator.get(ComponentCallbackRegistry.class).add(iSelection);
            SlideShowActivity.show(fragment.getActivity(), key, fragment.getArguments(), selectedItem);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.no_items_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
