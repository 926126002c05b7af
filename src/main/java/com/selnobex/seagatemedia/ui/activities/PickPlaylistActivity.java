/*
 * Lets the user choose one existing music playlist or photo slideshow to receive items handed over
 * on the event bus. While the activity is started it is registered with EventBus, and onEvent
 * stores the TransferSnapshot's items and playlist type, then calls setupUI to show the matching
 * picker fragment. When a playlist is tapped, onChildFragmentRequested puts the stored items and
 * that playlist into a DocumentLists. It then dispatches an ADD_TO_PLAYLIST request through the
 * current screen and closes. The type and items survive recreation through onSaveInstanceState and
 * onRestoreInstanceState, and the latter also rebuilds the fragment.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.transfer.TransferSnapshot;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Lets the user pick a playlist (or slideshow) to which the items received
 * through the event bus are added.
 */
public class PickPlaylistActivity extends NavigationActivity {

    /**
     * Tag under which AppLogger records this activity's messages.
     */
    private final static String TAG = "PickPlaylistActivity";

    /**
     * Bundle key under which playlistType is saved and restored.
     */
    private static final String EXTRA_PLAYLIST_TYPE = "extra_playlist_type";

    /**
     * Bundle key under which a copy of playlistItems is saved and restored.
     */
    private static final String EXTRA_PLAYLIST_ITEMS = "extra_playlist_items";

    /**
     * Items waiting to be added; null until onEvent receives a non-null list or state is restored,
     * and onChildFragmentRequested does nothing while it is null or empty.
     */
    private List<FileEntry> playlistItems;

    /**
     * Selects which picker fragment setupUI shows; onEvent replaces it with the snapshot's
     * callback value.
     */
    private ContentListType playlistType = ContentListType.MUSIC_PLAYLISTS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityStack before super.onCreate; onDestroy removes it again.
        ActivityStack.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_layout);
        
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, so the up arrow is
		// only enabled when one exists.
		if (actionBar != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A key missing from the bundle reads back as null; a null type then matches neither
        // branch in setupUI, so no fragment is added.
        if (savedInstanceState != null) {
            playlistType = (ContentListType) savedInstanceState
                    .getSerializable(EXTRA_PLAYLIST_TYPE);
            playlistItems = (ArrayList<FileEntry>) savedInstanceState
                    .getSerializable(EXTRA_PLAYLIST_ITEMS);
        }
        // onCreate adds no fragment, so the picker is rebuilt here from the restored type.
        setupUI(playlistType);
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_PLAYLIST_TYPE, playlistType);
        // A List is not known to be Serializable, so the items are copied into an ArrayList first;
        // a null list is stored as null.
        ArrayList<FileEntry> list = (playlistItems != null
                ? new ArrayList<FileEntry>(playlistItems) : null);
        outState.putSerializable(EXTRA_PLAYLIST_ITEMS,  list);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEvent receives snapshots only while the
        // activity is started.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Both branches give the fragment the same two selection flags and show a long hint toast. Any
     * other type leaves the content as it is, although the title mode is still set.
     */
    private void setupUI(ContentListType playlistType) {

        DataFragment fragment = null;

        Level infoLevel = Level.FINE;
        AppLogger.getInstance().logWithTag(TAG, infoLevel,
                "setup " + playlistType + " UI view");

        // Show only title
        setActionBarMode(TitleStyle.SIMPLE_TITLE);

        // we will select only document set (playlist)
        Bundle args = new Bundle();

        // For example, MUSIC_PLAYLISTS gives the playlists title, a MusicPlaylistsFragment and the
        // add-to-playlist hint.
        if (playlistType == ContentListType.MUSIC_PLAYLISTS) {
            setTitle(getString(R.string.tab_playlists));
            fragment = new MusicPlaylistsFragment();
            args.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE",
                    true);
            args.putBoolean("EXTRA_MEDIA_GROUP_PICKER", true);
            Toast.makeText(this, getString(R.string.add_to_playlist_hint),
                    Toast.LENGTH_LONG).show();

        } else if (playlistType == ContentListType.PHOTO_PLAYLISTS) {
            setTitle(getString(R.string.tab_slideshows));
            fragment = new PhotosPlaylistFragment();
            args.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE",
                    true);
            args.putBoolean("EXTRA_MEDIA_GROUP_PICKER", true);
            Toast.makeText(this, getString(R.string.add_to_slideshow_hint),
                    Toast.LENGTH_LONG).show();
        }

        if (fragment != null) {
            fragment.setArguments(args);
            setContentFragment(fragment);
        }
    }

    /**
     * newItems always holds exactly the tapped entry, so the guard in effect depends only on
     * playlistItems having at least one element.
     */
    @Override
    public void onChildFragmentRequested(DataFragment parentFragment,
            FileEntry selectedItem) {

        // wrap the selected playlist in a list
        List<FileEntry> newItems = new ArrayList<FileEntry>();
        newItems.add(selectedItem);

        if ((newItems.size() > 0) && (playlistItems != null) && (playlistItems.size() > 0)) {

            // items to add together with the target playlist
            DocumentLists<FileEntry> playlistEntries = 
            		new DocumentLists<FileEntry>();
            // The stored items go in as the items and the chosen playlist as the async items of
            // the request.
            playlistEntries.setItems(playlistItems);
            playlistEntries.setAsyncItems(newItems);

            ContentListType dataType = null;
            // The type is judged from the first item only: AudioFile gives MUSIC_PLAYLISTS,
            // ImageFile gives PHOTO_PLAYLISTS, and any other entry sends -1.
            if (playlistItems.get(0) instanceof AudioFile) {
                dataType = ContentListType.MUSIC_PLAYLISTS;
            } else if (playlistItems.get(0) instanceof ImageFile) {
                dataType = ContentListType.PHOTO_PLAYLISTS;
            }
            int typeToSend = (dataType != null ? dataType.ordinal() : -1);
            
            // add selected items to source playlist
            Bundle args = new Bundle();
            // Enum values travel as ordinals, so the receiver must read them against the same enum
            // order.
            args.putInt(getString(R.string.param_current_data_type), typeToSend);
            args.putInt(
                    getString(R.string.param_selected_action_for_items),
                    ItemAction.ADD_TO_PLAYLIST.ordinal());
            args.putSerializable(
                    getString(R.string.param_selected_items_for_action),
                    playlistEntries);
            // The sort order sent with the request is taken from mDataFragment's current sort
            // type.
            args.putInt(getString(R.string.param_current_sorting),
                    mDataFragment.getCurrentSortType().ordinal());
            args.putBoolean(getString(R.string.param_show_blocking_dialog),
                    true);

            // The request is dispatched on whichever screen BaseActivity.getCurrentScreen returns,
            // not directly on this activity.
            BaseActivity currentScreen = BaseActivity.getCurrentScreen();
            currentScreen.dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, args);

            // close the picker
            finish();
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, and it closes the picker; every other item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * This event is fired when playlist items are received from caller
     * activity.
     * 
     * @param transferState
     *            {@link TransferSnapshot}
     */
    public void onEvent(TransferSnapshot transferState) {
        
    	// A null snapshot closes the picker without building any UI.
    	if (transferState == null) {
    		finish();
    		return;
        }

        @SuppressWarnings("unchecked")
        List<FileEntry> playlist = transferState.getTransfers();
        // For a null list only a warning is logged, and the previous type and items are kept.
        // setupUI still runs, initially with the default MUSIC_PLAYLISTS.
        if (playlist == null) {
            Level warningLevel = Level.WARNING;
            AppLogger.getInstance().logWithTag(TAG, warningLevel,
                    "Received NULL playlist through EventBus");
        } else {
            Level infoLevel = Level.FINE;
            AppLogger.getInstance().logWithTag(TAG, infoLevel,
                    "Received " + playlist.size() + " playlist items through EventBus");
            // The snapshot's callback value supplies the playlist type.
            this.playlistType = transferState.getCallback();
            // Copied into a new ArrayList, so later changes to the snapshot's list do not reach
            // the stored items.
            this.playlistItems = new ArrayList<FileEntry>(playlist);
        }
        // Every non-null snapshot rebuilds the picker, so a second event replaces the fragment
        // that is shown.
        setupUI(this.playlistType);
    }
}
