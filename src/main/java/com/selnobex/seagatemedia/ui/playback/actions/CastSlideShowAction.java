/*
 * Plays images on a cast receiver or in the slideshow screen. play and playList refresh UI state.
 * With the CHROMECAST receiver type, or when the connect manager reports an AirPlay service, they
 * go straight to playItem or playItems with PLAY; otherwise they show a QueueDialog. In
 * PLAY_PLAYLIST mode, playItems sends photos to the receiver; in any other mode it drops hidden
 * images and opens SlideShowActivity through a ComponentCallbackRegistry key. Showing the dialog
 * also sends an analytics hit and a cast_photo event.
 */
package com.selnobex.seagatemedia.ui.playback.actions;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.dialogs.QueueDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CastSlideShowAction extends QueueAction<ImageFile> {

    public CastSlideShowAction(DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void play(ImageFile item) {
        refreshData();
        // From here PLAY leads to the slideshow branch of playItem, not to loadPhoto.
        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST) {
            playItem(item, PlaybackAction.PLAY);
        } else if (CastLaunchManager.getInstance().getConnectSDKManager(activity).isAirPlayService()) {
            playItem(item, PlaybackAction.PLAY);
        } else {
            showQueueDialog(true, null, item, false);
        }
    }

    @Override
    public void playList(List<ImageFile> items, ImageFile startItem,
                         boolean isCheckedItem) {
        refreshData();
        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST) {
            playItems(items, startItem, isCheckedItem, PlaybackAction.PLAY);
        } else if (CastLaunchManager.getInstance().getConnectSDKManager(activity).isAirPlayService()) {
            playItems(items, startItem, isCheckedItem, PlaybackAction.PLAY);
        } else {
            showQueueDialog(false, items, startItem, isCheckedItem);
        }
    }

    @Override
    public void playItem(ImageFile item, PlaybackAction mode) {
        refreshData();
        // Only TRY_TO_PLAY loads the photo onto the receiver; every other mode clears the
        // slideshow playlist and opens the slideshow with either the search or the fragment
        // arguments.
        if (PlaybackAction.TRY_TO_PLAY == mode) {
            CastLaunchManager.getInstance().loadPhoto(activity, item, null);
        } else {
            SlideShowContentLayout.clearPlayList();
            SlideShowActivity.show(BaseActivity.getCurrentScreen(), item, fragment.isInSearchMode() ? fragment.tryGetSearchArguments()
                    : fragment.getArguments());
        }
    }

    @Override
    public void playItems(List<ImageFile> items, ImageFile startItem,
                          boolean isCheckedItem, PlaybackAction mode) {
        refreshData();
        // A null start item falls back to the first entry, so the list must be non-empty in that
        // case.
        ImageFile firstItem = startItem;
        if (firstItem == null) {
            firstItem = items.get(0);
        }

        if (PlaybackAction.PLAY_PLAYLIST == mode) {
            // Receivers other than CHROMECAST get only the first photo with the fragment's
            // arguments; CHROMECAST gets the whole list as a playlist.
            if (CastLaunchManager.getInstance().getCastingDevice() != ReceiverType.CHROMECAST) {
                CastLaunchManager.getInstance().loadPhoto(activity, firstItem, fragment.getArguments());
            } else {
                CastLaunchManager castLaunchManager = CastLaunchManager.getInstance();
                castLaunchManager.loadPhotoPlaylist(activity, firstItem, items, false);
            }
        } else {
            // The entries are copied, then hidden images are removed; entries that aren't
            // ImageFile instances are always kept.
            List<FileEntry> playableList = new ArrayList<FileEntry>();
            playableList.addAll(items);
            Iterator<FileEntry> iterator = playableList.iterator();
            while (iterator.hasNext()) {
                FileEntry item = iterator.next();
                if (item instanceof ImageFile) {
                    if (((ImageFile) item).isHidden()) {
                        iterator.remove();
                    }
                }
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
                SlideShowActivity.show(fragment.getActivity(), key, fragment.getArguments(),
                        (FileEntry) startItem);
            } else {
                // If every image was hidden, a short toast is shown and nothing opens.
                Toast.makeText(fragment.getActivity(),
                        R.string.no_items_supported,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void showQueueDialog(boolean isSingleItem, List<ImageFile> items,
                                   ImageFile startItem, boolean isCheckedItem) {
        int castOption;
        // CHROMECAST and LG receivers are labelled cast_device; every other receiver type is
        // labelled remote_display.
        boolean isCastReceiver =
                (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST
                || CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.LG);
        if (isCastReceiver) {
            castOption = R.string.cast_device;
        } else {
            castOption = R.string.remote_display;
        }

        QueueDialog dialog = QueueDialog.newInstance(fragment, R.string.app, castOption,
                R.string.control_cast_slideshow);
        // The dialog's existing arguments are copied so the values set by newInstance are kept
        // before the item keys are added.
        Bundle args = new Bundle(dialog.getArguments());
        // key_item holds the start item only for single-item calls; list calls put null there and
        // fill the three list keys instead.
        args.putSerializable("key_item", isSingleItem ? startItem : null);
        if (!isSingleItem) {
            // Items are copied into an ArrayList, which is Serializable, unlike the List
            // interface.
            args.putSerializable("key_items", new ArrayList<ImageFile>(items));
            args.putBoolean("key_is_custom_list", isCheckedItem);
            args.putSerializable("key_start_item", startItem);
        }
        args.putInt("KEY_MESSAGE_RES_ID", R.string.control_cast_slideshow);
        dialog.setArguments(args);
        dialog.show(fragment.getActivity().getSupportFragmentManager(), QueueDialog.TAG);
        TrackerHolder trackerInstance = ServiceLocator.get(TrackerHolder.class);

        // The CAST_DEVICE_NAME dimension is sent with the fixed text "Cast Receiver", whatever
        // device is connected.
        trackerInstance.getPrimaryTracker().send(new HitBuilders.EventBuilder()
                .setCustomDimension(CustomDimension.CAST_DEVICE_NAME.getValue(), "Cast Receiver").build());
        EventTracker.sendEvent("cast_photo");
    }
}
