package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.TrackCallbackRegistry;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.List;

/**
 * Abstract class that specifies
 * interface to open single or multiple items at once.
 *
 * @param <T> - type of items that this opener handles.
 */
public abstract class ActionHandler<T extends FileEntry> {
    /**
     * Null when built from an Activity. startPlayback and queuePlaylist then throw; stopCast does
     * nothing.
     */
    protected DataFragment fragment;
    protected Activity activity;


    /**
     * Construct ActionHandler from data fragment that contains list of items and activity
     * that contains data fragment.
     *
     * @param fragment - data fragment.
     */
    public ActionHandler(DataFragment fragment) {
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    public ActionHandler(Activity activity) {
        this.activity = activity;
        fragment = null;
    }

    /**
     * Open single item.
     *
     * @param target - file to open.
     */
    public void open(T target) {
        onItemClick(target);
    }

    /**
     * Opening one item: execute, open, onItemClick and play hand on to each other, and each
     * handler overrides the one it implements.
     */
    public void onItemClick(T target) {
        play(target);
    }

    public void play(T target) {
        playSingle(target);
    }

    public void playSingle(T target) {
    }

    public void execute(T target) {
        open(target);
    }


    /**
     * Open unknown type file
     *
     * @param target - file to open.
     */
    public void openFile(T target) {

    }


    /**
     * Open provided item and the rest of the items in the list.
     *
     * @param itemList - list where target is located.
     * @param target   - main target.
     * @param inList   - if true open target and rest of the items in the list,
     *                 if false - open only target.
     */
    public void openMultiple(List<T> itemList, T target, boolean inList) {
        onItemsClick(itemList, target, inList);
    }

    /** Opening target within itemList: openMultiple, onItemsClick and playList hand on likewise. */
    public void onItemsClick(List<T> itemList, T target, boolean inList) {
        playList(itemList, target, inList);
    }

    public void playList(List<T> itemList, T target, boolean inList) {
    }

    /**
     * Open list of items starting from first item in the list.
     *
     * @param itemList - list to open.
     */
    public void openList(List<T> itemList) {
        // A null target with inList true asks openMultiple to open the whole list from the start.
        openMultiple(itemList, null, true);
    }

    /**
     * Stop casting if currently connected.
     */
    protected void stopCast() {
        // Only local-content screens disconnect. The toast appears only if a session was actually
        // connected, but disconnect is called either way.
        if (fragment instanceof LocalContentFragment) {
            if (CastLaunchManager.getInstance().isConnected()) {
                Toast.makeText(activity, R.string.cast_disconnected, Toast.LENGTH_SHORT).show();
            }
            CastLaunchManager.getInstance().disconnect();
        }
    }

    /**
     * Issue command to start playback of a particular file from a particular directory.
     *
     * @param target         - selected file.
     * @param playbackAction - adding file to queue or starting new queue
     */
    protected void startPlayback(T target, PlaybackAction playbackAction) {
        Intent playerIntent = new Intent(fragment.getActivity(), MusicPlaybackService.class);
        playerIntent.putExtra("extra_action", 50008);
        playerIntent.putExtra("urlToStartWith", target.getPath());
        // Sort type and data type are passed as enum ordinals, so reordering those enums changes
        // what the service receives.
        playerIntent.putExtra("currentSortType", fragment.getCurrentSortType().ordinal());
        playerIntent.putExtra("addToQueue", playbackAction.getCode());
        playerIntent.putExtra("currentDataType", fragment.getDataType().ordinal());
        // In search mode, the search arguments are sent instead of the fragment arguments.
        Bundle bundle = fragment.isInSearchMode() ? fragment.tryGetSearchArguments() : fragment.getArguments();
        playerIntent.putExtra("currentArguments", bundle);
        fragment.getActivity().startService(playerIntent);
    }

    /**
     * Add current list to queue and start playback if necessary.
     *
     * @param itemList       - list of all items.
     * @param target         - item that is encountered in the list.
     * @param inList         - true if control is initiated from the list.
     * @param playbackAction - adding files to queue or starting new queue.
     */
    @SuppressWarnings("unchecked")
    protected void queuePlaylist(List<T> itemList, T target, boolean inList, PlaybackAction playbackAction) {
        ItemSelection<T> selection = new ItemSelection<T>(itemList, target, inList);
        TrackCallbackRegistry registry = ServiceLocator.get(TrackCallbackRegistry.class);
        // The selection is kept in the registry and only its id goes into the Intent, so the list
        // itself is never placed in the Intent.
        int id = registry.register((ItemSelection) selection);


        Intent intent = new Intent(fragment.getActivity(), MusicPlaybackService.class);
        intent.putExtra("extra_action",
                50008);
        intent.putExtra("currentDataType",
                fragment.getDataType().ordinal());
        intent.putExtra("currentPlaylistId",
                id);
        intent.putExtra("addToQueue", playbackAction.getCode());
        fragment.getActivity().startService(intent);
    }
}
