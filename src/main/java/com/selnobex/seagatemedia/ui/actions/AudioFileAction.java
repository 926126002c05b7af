/*
 * Routes taps on audio items either to in-app playback or to an external app. A tap calls
 * stopCast, then picks PLAY_LOCALLY when the host fragment is a LocalContentFragment and PLAY
 * otherwise. The public playItem and playItems write that choice to the "local_folder_play"
 * preference and pass PLAY (for the local case) or the given action on to playSingleItem or
 * playMultipleItems. Playable audio reaches startPlayback or queuePlaylist only when the phone
 * permission is granted, and the music service is bound first if it is not connected. Everything
 * else goes to openWithExternalApp, which shows a format_not_supported toast when no MIME type or
 * app matches.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.activities.SlideshowMusicActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Actions that open an audio item.
 */
public class AudioFileAction extends ActionHandler<AudioFile> {
    /**
     * The fragment and activity fields used throughout come from the ActionHandler hierarchy, not
     * from this class.
     */
    public AudioFileAction(final DataFragment fragment) {
        super(fragment);
    }

    @Override
    public void onItemClick(AudioFile item) {
        // stopCast runs before every path, including the external-app one.
        stopCast();
        playItem(item, fragment instanceof LocalContentFragment ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }


    /**
     * PLAY_LOCALLY is never passed further down: it becomes the preference flag set to true plus a
     * plain PLAY. Any other action clears the flag and is passed through unchanged.
     */
    public void playItem(AudioFile item, PlaybackAction action) {
        if (action == PlaybackAction.PLAY_LOCALLY) {
            //the item  if from local pane, set true
            ServiceLocator.get(PreferenceStore.class).putBoolean("local_folder_play", true);
            playSingleItem(item, PlaybackAction.PLAY);
        } else {
            ServiceLocator.get(PreferenceStore.class).putBoolean("local_folder_play", false);
            playSingleItem(item, action);
        }
    }

    @Override
    public void onItemsClick(final List<AudioFile> items,
                             final AudioFile selectedItem,
                             boolean isCustomizedUI) {
        stopCast();
        playItems(items, selectedItem, isCustomizedUI, fragment instanceof LocalContentFragment ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }


    /**
     * Same mapping as playItem, for a list. The flag is written before playMultipleItems runs, so
     * it is updated even when that call ends in a permission toast or a no-items toast.
     */
    public void playItems(final List<AudioFile> items,
                          final AudioFile selectedItem,
                          boolean isCustomizedUI,
                          PlaybackAction action) {
        if (action == PlaybackAction.PLAY_LOCALLY) {
            //the item  if from local pane, set true
            ServiceLocator.get(PreferenceStore.class).putBoolean("local_folder_play", true);
            playMultipleItems(items, selectedItem, isCustomizedUI, PlaybackAction.PLAY);
        } else {
            ServiceLocator.get(PreferenceStore.class).putBoolean("local_folder_play", false);
            playMultipleItems(items, selectedItem, isCustomizedUI, action);
        }
    }

    /**
     * A song the player can play goes to the music service after the phone permission check (a
     * drive list's one loads the rest of its list); another format (wma, mid) goes to an external app.
     */
    private void playSingleItem(AudioFile item, PlaybackAction action) {
        // isSupported chooses between in-app playback and the external-app path. The phone
        // permission is checked only on the in-app branch.
        if (item.isSupported()) {
            boolean permissionGranted = PermissionManager.isPhoneGranted();
            if (permissionGranted) {
                //bind the music service before queueing the item
                if (!ServiceLocator.get(MusicServiceConnector.class).isConnected()) {
                    ServiceLocator.get(MusicServiceConnector.class).bind();
                }
                startPlayback(item, action);
                // Inside SlideshowMusicActivity the action only backs out of that screen.
                // Elsewhere Now Playing is opened with the fragment's data type as a string.
                if (activity instanceof SlideshowMusicActivity) {
                    activity.onBackPressed();
                } else {
                    NowPlayingActivity.show(fragment.getActivity(), fragment.getDataType().toString());
                }

                // Event 90 is dispatched only on the granted path, after the screen change.
                ServiceLocator.get(EventDispatcher.class).dispatch(90);
            } else {
                // Without the phone permission nothing is bound or played. The toast uses the
                // application context.
                PermissionManager.showNotGrantedToast(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                        PermissionGroup.PHONE);
            }

        } else {
            openWithExternalApp(item);
        }
    }

    /**
     * Builds an ACTION_VIEW intent typed by the MIME type derived from the file name. A locally
     * available item gets its intent from buildOpenFileIntent with a File for its path; otherwise
     * the path is turned into a Uri. The intent is started only when queryIntentActivities finds
     * at least one default activity. An empty MIME type, no matching app, or an exception shows
     * format_not_supported, while a null PackageManager shows nothing.
     */
    private void openWithExternalApp(AudioFile item) {
        String mimeType = MediaUtils2.getMimeType(item.getFileName());
        if (!TextUtils.isEmpty(mimeType)) {
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (MediaUtils2.isLocallyAvailable(item)) {
                    intent = MediaUtils.buildOpenFileIntent(activity, intent, new File(MediaUtils2.getItemPath(item)), mimeType);
                } else {
                    intent.setDataAndType(MediaUtils2.toUri(MediaUtils2.getItemPath(item)), mimeType);
                }
                List<ResolveInfo> appList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if(appList.size() > 0) {
                    // The catch also covers the record call, so a failure there skips the launch
                    // and shows the toast.
                    try {
                        // Only non-local items are recorded in the UI state controller under
                        // MUSIC, and this happens before the launch.
                        if (!item.isLocalFile()) {
                            ServiceLocator.get(BusinessManager.class).uiStateController
                                    .record(ContentSection.MUSIC, item.getName(), item.getPath());
                        }
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.format_not_supported,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * start is the selected item, or the first item when none is selected; an empty list with no
     * selection throws on get(0). The list goes external, with only start opened, when the
     * selection is not a local path, or when the list holds exactly one item and it is not local.
     * Example: with three items and a remote selection, that item opens externally; with a local
     * selection, the remote items are dropped and the rest are queued.
     */
    private void playMultipleItems(final List<AudioFile> items,
                                   final AudioFile selectedItem,
                                   boolean isCustomizedUI,
                                   PlaybackAction action) {
        AudioFile start = selectedItem != null ? selectedItem : items.get(0);
        boolean openExternally = selectedItem != null && !selectedItem.isLocalPath();
        openExternally = openExternally || (items.size() == 1 && !items.get(0).isLocalPath());
        if (!openExternally) {
            List<AudioFile> playList = new ArrayList<>();
            playList.addAll(items);
            // Non-local items are removed from a copy, so the caller's list is unchanged. When
            // nothing is selected and the first item is remote, start is not in the filtered list
            // that queuePlaylist receives.
            Iterator<AudioFile> iter = playList.iterator();
            while (iter.hasNext()) {
                AudioFile item = iter.next();
                if (!item.isLocalPath()) {
                    iter.remove();
                }
            }

            boolean permissionGranted = PermissionManager.isPhoneGranted();
            if (permissionGranted) {
                // An all-remote result, such as two remote items and no selection, ends in
                // no_items_supported.
                if (playList.size() > 0) {
                    //bind the music service before queueing the items
                    if (!ServiceLocator.get(MusicServiceConnector.class).isConnected()) {
                        ServiceLocator.get(MusicServiceConnector.class).bind();
                    }
                    queuePlaylist(playList, start, isCustomizedUI, action);
                    // Unlike the single-item path, this opens Now Playing without a data type and
                    // dispatches no event.
                    NowPlayingActivity.show(fragment.getActivity());
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.no_items_supported,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                PermissionManager.showNotGrantedToast(ServiceLocator.get(SMApplication.class).getApplicationContext(),
                        PermissionGroup.PHONE);
            }
        } else {
            openWithExternalApp(start);
        }
    }
}
