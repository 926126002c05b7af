/*
 * Starts music playback for a list of file items, either through a cast queue dialog or through
 * MusicPlaybackService. Single taps do nothing, and list taps always pass PLAY to playItems.
 * playItems shows QueueDialog when the action is PLAY and CastLaunchManager reports that the
 * activity can play a playlist; otherwise it calls startPlaybackService. That method registers the
 * list in ItemQueue, binds the music service if needed, starts the service with the returned key
 * as currentPlaylistId, and opens Now Playing.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.CustomDimension;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.service.ItemQueue;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.dialogs.QueueDialog;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileItem;
import com.selnobex.seagatemedia.util.SearchMetaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions that open an audio item.
 */
public class MusicPlayAction extends ActionHandler<FileItem> {
    public MusicPlayAction(final DataFragment fragment) {
        super(fragment);
    }

    /**
     * Single-item taps are ignored here; only list taps start anything.
     */
    @Override
    public void onItemClick(FileItem item) { }

    @Override
    public void onItemsClick(final List<FileItem> items,
                             final FileItem selectedItem,
                             boolean isCustomizedUI) {
        playItems(items, selectedItem, isCustomizedUI, PlaybackAction.PLAY);
    }

    public void playItems(final List<FileItem> items, final FileItem selectedItem,
                          boolean isCustomizedUI, PlaybackAction action) {
        // Any action other than PLAY, or PLAY when no playlist-capable cast is available, skips
        // the dialog and goes straight to the service.
        if (PlaybackAction.PLAY == action && CastLaunchManager.getInstance().canPlayPlaylist(activity)) {
            QueueDialog dialog = QueueDialog.newInstance(fragment,
                    R.string.add_to_queue, R.string.play, R.string.play_or_add_to_queue);
            // The dialog's own arguments are copied into a new Bundle and extended, so the values
            // set by newInstance are kept next to the list data.
            Bundle args = new Bundle(dialog.getArguments());

            // key_item is set to null while key_items carries an ArrayList copy of the list;
            // key_start_item may also be null.
            args.putSerializable("key_item", null);
            args.putSerializable("key_items", new ArrayList<FileItem>(items));
            args.putBoolean("key_is_custom_list", isCustomizedUI);
            args.putSerializable("key_start_item", selectedItem);
            dialog.setArguments(args);
            dialog.show(fragment.getActivity().getSupportFragmentManager(),
                    QueueDialog.TAG);
            // An analytics event with the cast device dimension is sent each time the dialog is
            // shown.
            ServiceLocator.get(TrackerHolder.class).getPrimaryTracker().send(
                    new HitBuilders.EventBuilder()
                            .setCustomDimension(CustomDimension.CAST_DEVICE_NAME.getValue(), "Cast Receiver")
                            .build());
        } else {
            startPlaybackService(items, selectedItem, isCustomizedUI, action);
        }
    }

    private void startPlaybackService(final List<FileItem> items,
                                      final FileItem selectedItem,
                                      boolean isCustomizedUI,
                                      PlaybackAction action) {
        // The selection is built from a copy, so later changes to the caller's list do not reach
        // the queue.
        List<FileItem> dataSet = new ArrayList<>();
        dataSet.addAll(items);

        boolean permissionGranted = PermissionManager.isPhoneGranted();

        if (permissionGranted) {
            if (dataSet.size() > 0) {
                int key;
                // selectedItem is passed as-is and may be null; the third argument is false
                // whatever isCustomizedUI is.
                ItemSelection<FileItem> fileSelection =
                        new ItemSelection<>(dataSet, selectedItem, false);
                // The key returned by ItemQueue is the only link between the intent and the
                // registered selection.
                key = ServiceLocator.get(ItemQueue.class).add(fileSelection);

                if (!ServiceLocator.get(MusicServiceConnector.class).isConnected()) {
                    ServiceLocator.get(MusicServiceConnector.class).bind();
                }

                Intent intent = new Intent(fragment.getActivity(), MusicPlaybackService.class);
                intent.putExtra("extra_action", 50008);
                // The data type is normalized before its ordinal is sent, and addToQueue carries
                // the action's code.
                intent.putExtra("currentDataType", SearchMetaUtils
                        .normalizeSearchMeta(fragment.getDataType()).ordinal());
                intent.putExtra("currentPlaylistId", key);
                intent.putExtra("addToQueue", action.getCode());

                // From Android O on, a service started while the app may be in the background must
                // be started with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    fragment.getActivity().startForegroundService(intent);
                } else {
                    fragment.getActivity().startService(intent);
                }

                NowPlayingActivity.show(fragment.getActivity());
            } else {
                // Permission is checked first, so a missing permission takes precedence over an
                // empty list.
                Toast.makeText(fragment.getActivity(), R.string.no_items_supported, Toast.LENGTH_SHORT).show();
            }
        } else {
            PermissionManager.showNotGrantedToast(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                    PermissionGroup.PHONE);
        }
    }
}
