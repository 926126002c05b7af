/*
 * Starts video playback from a fragment or an activity. It either requests a stream URL, opens the
 * ExoPlayer screen, or opens the standard VideoPlayerActivity. play and playList call stopCast,
 * then choose PLAY_LOCALLY inside a LocalContentFragment and PLAY otherwise, though both paths
 * turn PLAY_LOCALLY into PLAY before a player screen is shown. Lists go to the player through
 * AlbumCallbackRegistry: the selection is registered and only the returned integer key is passed
 * to the activity. shouldCast decides when an item is routed to uiStateController.requestStreamUrl
 * instead.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.os.Bundle;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.AlbumCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.ui.activities.VideoExoPlayerActivity;
import com.selnobex.seagatemedia.ui.activities.VideoPlayerActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayAction2 extends ActionHandler<VideoItem> {

    public VideoPlayAction2(DataFragment fragment) {
        super(fragment);
    }

    public VideoPlayAction2(Activity activity) {
        super(activity);
    }

    @Override
    public void play(VideoItem item) {
        stopCast();
        playItem(item, fragment instanceof LocalContentFragment
                ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }

    @Override
    public void playSingle(VideoItem item) {
        List<VideoItem> items = new ArrayList<VideoItem>();
        items.add(item);

        // The static playlist is cleared before the new selection is registered and shown.
        VideoPlayerActivity.clearPlaylist();

        // A single-item selection is always flagged as a checked item.
        ItemSelection<VideoItem> selectionInfo = new ItemSelection<VideoItem>(items, item, true);
        AlbumCallbackRegistry callbackRegistry =
                ServiceLocator.get(AlbumCallbackRegistry.class);
        int key = callbackRegistry.addCallback(selectionInfo);

        // The ExoPlayer screen is used only when it is enabled and the item is not a local path;
        // local files always open VideoPlayerActivity.
        if (ServiceLocator.get(BusinessManager.class).
                sourceHelper.isExoPlayerEnabled() && !item.isLocalPath()) {
            VideoExoPlayerActivity.clearVideoList();
            VideoExoPlayerActivity.show(activity, key);
        } else {
            VideoPlayerActivity.show(activity, key);
        }
    }

    public void playItem(VideoItem item, PlaybackAction action) {
        // A stream URL is requested only when shouldCast holds and storage permission is granted;
        // otherwise the item plays directly.
        if (shouldCast(item) && PermissionManager.isStorageGranted()) {
            requestStreamUrl(item);
        } else {
            // PLAY_LOCALLY is reduced to PLAY, so playWithArguments never receives PLAY_LOCALLY
            // from here.
            if (action == PlaybackAction.PLAY_LOCALLY) {
                playWithArguments(item, PlaybackAction.PLAY);
            } else {
                playWithArguments(item, action);
            }
        }
    }

    @Override
    public void playList(List<VideoItem> items, VideoItem startItem, boolean isCheckedItem) {
        stopCast();

        playListWithMode(items, startItem, isCheckedItem, fragment instanceof LocalContentFragment
                ? PlaybackAction.PLAY_LOCALLY : PlaybackAction.PLAY);
    }

    public void playListWithMode(List<VideoItem> items, VideoItem startItem,
                                 boolean isCheckedItem, PlaybackAction action) {
        if (action == PlaybackAction.PLAY_LOCALLY) {
            playListFrom(items, startItem, isCheckedItem, PlaybackAction.PLAY);
        } else {
            playListFrom(items, startItem, isCheckedItem, action);
        }
    }

    private void playWithArguments(VideoItem item, PlaybackAction action) {
        VideoPlayerActivity.clearPlaylist();

        Bundle args;
        // In search mode the search arguments replace the fragment's own arguments.
        if (fragment.isInSearchMode()) {
            args = fragment.tryGetSearchArguments();
        } else {
            args = fragment.getArguments();
        }

        // If neither source gives arguments, a minimal bundle is built holding the ordinals of the
        // current data type and sort order, under keys read from string resources.
        if (args == null) {
            args = new Bundle();
            args.putInt(fragment.getString(R.string.param_current_data_type),
                    fragment.getDataType().ordinal());
            args.putInt(fragment.getString(R.string.param_current_sorting),
                    fragment.getCurrentSortType().ordinal());
        }
        if (ServiceLocator.get(BusinessManager.class).
                sourceHelper.isExoPlayerEnabled() && !item.isLocalPath()) {
            VideoExoPlayerActivity.clearVideoList();
            VideoExoPlayerActivity.show(fragment.getActivity(), item, args);
        } else {
            VideoPlayerActivity.show(fragment.getActivity(), item, args);
        }
    }

    public void playListFrom(List<VideoItem> items, VideoItem startItem,
                             boolean isCheckedItem, PlaybackAction action) {
        // The list is copied so the registered selection doesn't share the caller's list.
        List<VideoItem> playableList = new ArrayList<VideoItem>();
        playableList.addAll(items);
        // An empty list does nothing at all.
        if (playableList.size() > 0) {
            if (startItem == null) {
                startItem = items.get(0);
            }

            // Only the start item is checked for casting; when it qualifies, just that item's
            // stream URL is requested and the rest of the list is not played.
            if (shouldCast(startItem) && PermissionManager.isStorageGranted()) {
                requestStreamUrl(startItem);
            } else {
                if (startItem == null) {
                    startItem = items.get(0);
                }

                VideoPlayerActivity.clearPlaylist();

                ItemSelection<VideoItem> selectionInfo = new ItemSelection<VideoItem>(playableList,
                        startItem, isCheckedItem);
                AlbumCallbackRegistry callbackRegistry =
                        ServiceLocator.get(AlbumCallbackRegistry.class);
                int key = callbackRegistry.addCallback(selectionInfo);

                if (ServiceLocator.get(BusinessManager.class).
                        sourceHelper.isExoPlayerEnabled() && !startItem.isLocalPath()) {
                    VideoExoPlayerActivity.clearVideoList();
                    VideoExoPlayerActivity.show(activity, key);
                } else {
                    VideoPlayerActivity.show(activity, key);
                }
            }
        }
    }

    /**
     * True only when the stream-and-download v2 preference is on, MediaUtils2 says the file should
     * not be cached, no cast device is connected, and the item can't play locally. Example:
     * preference on, not cached, disconnected, remote path not available locally gives true; any
     * local path gives false.
     */
    private boolean shouldCast(VideoItem item) {
        boolean isStreamAndDownloadV2 =
                ServiceLocator.get(AppPreferences.class).isStreamAndDownloadV2();
        // A null item is measured as size 0 with an empty path, and canPlayLocally returns true
        // for it, so shouldCast is false.
        long size = (item != null) ? item.getSizeBytes() : 0;
        String path = (item != null) ? item.getPath() : "";
        boolean isSaved = MediaUtils2.shouldCacheMovieFile(activity, size, path);
        boolean isConnected = CastLaunchManager.getInstance().isConnected();
        return isStreamAndDownloadV2 && !isSaved && !isConnected && !canPlayLocally(item);
    }

    private boolean canPlayLocally(VideoItem item) {
        if (item == null || item.isLocalPath()) {
            return true;
        }

        return MediaUtils2.isLocallyAvailable(item);
    }

    /**
     * The single item is wrapped in a DocumentLists, and its path identifies the stream being
     * requested.
     */
    private void requestStreamUrl(VideoItem item) {
        DocumentLists<FileEntry> documentLists = new DocumentLists<FileEntry>();
        List<FileEntry> list = new ArrayList<FileEntry>();
        list.add(item);

        documentLists.setItems(list);
        ServiceLocator.get(BusinessManager.class).uiStateController.requestStreamUrl(item.getPath(), documentLists);
    }

}
