/*
 * Opens image and video entries in the slideshow screen and loads photos onto the cast manager.
 * play and playList refresh UI state and forward with PLAY, and neither playItem nor playItems
 * reads the action argument. playItem takes arguments from search mode, a media-moment bundle or
 * the fragment. playItems drops unsupported entries other than videos and passes the rest to
 * SlideShowActivity through a ComponentCallbackRegistry key.
 */
package com.selnobex.seagatemedia.ui.playback.actions;

import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SlideShowAction extends QueueAction<FileEntry> {

    public SlideShowAction(DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void play(FileEntry item) {
        refreshData();
        playItem(item, PlaybackAction.PLAY);
    }

    @Override
    public void playList(List<FileEntry> items, FileEntry startItem, boolean isCheckedItem) {
        refreshData();
        playItems(items, startItem, isCheckedItem, PlaybackAction.PLAY);
    }

    @Override
    public void playItem(FileEntry item, PlaybackAction action) {
        // Only ImageFile entries are loaded onto the cast manager; every entry still opens the
        // slideshow below.
        if (item instanceof ImageFile) {
            CastLaunchManager.getInstance().loadPhoto(activity, (ImageFile)item, null);
        }

        SlideShowContentLayout.clearPlayList();
        // For the MEDIA_MOMENTS data type, MediaUtils2 builds the arguments in place of the
        // fragment's own.
        final boolean isMediaMoments =
                fragment.getDataType() == ContentListType.MEDIA_MOMENTS;
        final Bundle argBundle = isMediaMoments ?
                MediaUtils2.buildMediaMomentArgs(fragment, item) : fragment.getArguments();
        // Search mode takes precedence over both argument sources.
        SlideShowActivity.show(BaseActivity.getCurrentScreen(), item, fragment.isInSearchMode() ?
                fragment.tryGetSearchArguments() : argBundle, isMediaMoments);
    }

    @Override
    public void playItems(List<FileEntry> items, FileEntry startItem, boolean isCheckedItem, PlaybackAction action) {
        FileEntry firstItem = startItem;
        // A null start item falls back to the first entry, so the list must be non-empty in that
        // case.
        if (firstItem == null) {
            firstItem = items.get(0);
        }

        // Only the first entry, and only if it is an image, is loaded onto the cast manager,
        // together with the fragment's arguments.
        if (firstItem instanceof ImageFile) {
            CastLaunchManager.getInstance().loadPhoto(activity, (ImageFile) firstItem, fragment.getArguments());
        }

        List<FileEntry> playableList = new ArrayList<FileEntry>();
        playableList.addAll(items);
        Iterator<FileEntry> iterator = playableList.iterator();
        while (iterator.hasNext()) {
            FileEntry item = iterator.next();
            // Every VideoItem is kept whatever isSupported says; for example, a supported image,
            // an unsupported image and an unsupported video keep the first and third.
            if (!item.isSupported() && !(item instanceof VideoItem))
                iterator.remove();
        }
        if (playableList.size() > 0) {
            SlideShowContentLayout.clearPlayList();

            ItemSelection<FileEntry> selectionInfo =
                    new ItemSelection<FileEntry>(playableList, firstItem, isCheckedItem);
            ComponentCallbackRegistry callbackRegistry =
                    ServiceLocator.get(ComponentCallbackRegistry.class);
            int key = callbackRegistry.addCallback(selectionInfo);
            // The selection starts at firstItem, while the activity receives the original
            // startItem, which may be null.
            SlideShowActivity.show(activity, key, fragment.getArguments(), startItem);
        } else {
            // When nothing is left after filtering, a short toast is shown and the slideshow
            // doesn't open.
            Toast.makeText(fragment.getContext(),
                    R.string.no_items_supported,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
