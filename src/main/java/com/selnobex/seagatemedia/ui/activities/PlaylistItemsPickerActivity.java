/*
 * Lets the user browse music or photo items through a two-line spinner in the action bar and
 * select several of them for a new playlist or slideshow. show() starts the activity with the
 * type's ordinal and the new name. onCreate reads both back, and onPostCreate calls setupUI, which
 * installs a spinner whose listener puts in a picker fragment for each position. The confirm
 * action collects the items selected in the shown fragment, wraps them in a DocumentLists and
 * dispatches a CREATE_PLAYLIST request carrying the name, then closes. restoreState makes the
 * first spinner callback after recreation return without creating a new fragment.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.ui.adapters.TwoLineSpinnerAdapter;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosDateTakenFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.util.List;

/**
 * Lets the user select music or photo items that will be put into a new
 * playlist or slideshow.
 */
public class PlaylistItemsPickerActivity extends NavigationActivity {
	
    /**
     * Intent extra that carries the ContentListType as its ordinal int.
     */
    static final String PARAM_PLAYLIST_TYPE = "PlaylistType";

    /**
     * Intent extra that carries the name for the new playlist or slideshow.
     */
    static final String PARAM_PLAYLIST_NAME = "PlaylistName";

    /**
     * Set in onCreate from the ordinal extra; setupUI switches on it to build the spinner.
     */
    private ContentListType mPlaylistType;

    /**
     * Name sent as param_new_filename on confirm; null if the extra was not given.
     */
    private String mName;

    /**
     * True when the activity is recreated from saved state. The first spinner callback clears it
     * and returns true without changing the fragment.
     */
    private boolean restoreState;
    
    /**
     * Spinner position that setupUI reselects. It starts at 0, and onSaveInstanceState refreshes
     * it from the action bar.
     */
    @RuntimeMarker
    private int selectedNavigationItem;

    /**
     * playlistType must not be null, because its ordinal is what goes into the intent; for example
     * PHOTO_PLAYLISTS travels as PHOTO_PLAYLISTS.ordinal().
     */
    public static void show(Context context, ContentListType playlistType, String name) {
        Intent intent = new Intent(context, PlaylistItemsPickerActivity.class);
        intent.putExtra(PARAM_PLAYLIST_TYPE, playlistType.ordinal());
        intent.putExtra(PARAM_PLAYLIST_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityStack before super.onCreate and removed in onDestroy.
        ActivityStack.addActivity(this);
        super.onCreate(savedInstanceState);

        // get playlist type from intent
        Intent intent = getIntent();
        // A missing extra defaults to 0, which maps to ContentListType.values()[0]; a number
        // outside the enum's range throws ArrayIndexOutOfBoundsException.
        int playlistType = intent.getIntExtra(PARAM_PLAYLIST_TYPE, 0);
        mPlaylistType = ContentListType.values()[playlistType];

        // Music starts on position 0, the songs tab.
        if ( mPlaylistType == ContentListType.MUSIC_PLAYLISTS ){
            selectedNavigationItem = 0;
        }
        
        mName = getIntent().getStringExtra(PARAM_PLAYLIST_NAME);
        // Remembered so the spinner callback fired during recreation can be skipped.
        this.restoreState = (savedInstanceState != null);

        setContentView(R.layout.fragment_container_layout);
        final ActionBar actionBar = getSupportActionBar();
        // No null check here, so the theme is expected to provide an action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Copies the spinner's current index into selectedNavigationItem, which setupUI passes to
        // setSelectedNavigationItem.
        selectedNavigationItem = getSupportActionBar().getSelectedNavigationIndex();
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate has set the layout and read the type, so setupUI can work on the action
     * bar and the type together.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupUI();

        // The creation hint is shown only on a fresh start, not after recreation.
        if (savedInstanceState == null) {
            // The type is read again from the extras: the photo ordinal shows the slideshow hint,
            // and every other value shows the playlist hint.
            int pType = getIntent().getExtras().getInt(PARAM_PLAYLIST_TYPE);
            if (ContentListType.PHOTO_PLAYLISTS.ordinal() == pType) {
                Toast.makeText(this,
                        getString(R.string.slideshow_create_hint),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.playlist_create_hint),Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    
    /**
     * Setup title navigation UI.
     */
    private void setupUI() {
        // Each supported type gets its own titles, listener and adapter; any other type leaves the
        // action bar untouched.
        switch (mPlaylistType) {
            case MUSIC_PLAYLISTS: {
                // second line title names
                String[] navTitles = { getString(R.string.tab_songs), getString(R.string.albums),
                        getString(R.string.tab_playlists), getString(R.string.tab_artists),
                        getString(R.string.tab_genres) };

                ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        // Consumes only the first callback after recreation; later selections
                        // build fragments as usual.
                        if (PlaylistItemsPickerActivity.this.restoreState) {
                            PlaylistItemsPickerActivity.this.restoreState = false;
                            return true;
                        }

                        DataFragment selectedFragment = null;
                        switch (itemPosition) {
                            case 0:
                                selectedFragment = new AllSongsFragment();
                                break;
                            case 1:
                                selectedFragment = new MusicAlbumsFragment();
                                break;
                            case 2:
                                selectedFragment = new MusicPlaylistsFragment();
                                break;
                            case 3:
                                selectedFragment = new MusicArtistsFragment();
                                break;
                            case 4:
                                selectedFragment = new MusicGenreFragment();
                                break;
                            default:
                                break;
                        }

                        // Every fragment gets both flags so it selects items without an action
                        // mode and in item-picker mode; the hint toast repeats on each tab change.
                        if (selectedFragment != null) {
                            Bundle args = new Bundle();
                            args.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
                            args.putBoolean("EXTRA_MEDIA_ITEMS_PICKER_ACTION_MODE", true);
                            selectedFragment.setArguments(args);
                            setContentFragment(selectedFragment);

                            Toast.makeText(PlaylistItemsPickerActivity.this,
                                            getString(R.string.playlist_create_hint),
                                            Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // Positions outside 0 to 4 are reported as not handled.
                        return false;
                    }
                };
                TwoLineSpinnerAdapter ad = new TwoLineSpinnerAdapter(getBaseContext(), 
                		getString(R.string.menu_music), navTitles);
                getSupportActionBar().setListNavigationCallbacks(ad, mOnNavigationListener);
                // Spinner mode and the stored position are applied only when the navigation view
                // is hidden; otherwise the callbacks are set but the title mode is unchanged.
                if (!isNavigationViewVisible()) {
                    setActionBarMode(TitleStyle.TWO_LINES_SPINNER);
                    // Selecting the stored position runs the listener above, which builds that
                    // tab's fragment unless restoreState is still set.
                    getSupportActionBar().setSelectedNavigationItem(this.selectedNavigationItem);
                }
                break;
            }

            case PHOTO_PLAYLISTS: {
                // second line title names
                String[] navTitles = { getString(R.string.menu_all), getString(R.string.albums),
                        getString(R.string.tab_slideshows), getString(R.string.tab_date_taken) };

                ActionBar.OnNavigationListener mOnNavigationListener = new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        if (PlaylistItemsPickerActivity.this.restoreState) {
                            PlaylistItemsPickerActivity.this.restoreState = false;
                            return true;
                        }
                        // Positions outside 0 to 3 leave selectedFragment null, and the listener
                        // returns false.
                        DataFragment selectedFragment = null;
                        switch (itemPosition) {
                            case 0:
                                selectedFragment = new AllPhotosFragment();
                                break;
                            case 1:
                                selectedFragment = new PhotoAlbumsFragment();
                                break;
                            case 2:
                                selectedFragment = new PhotosPlaylistFragment();
                                break;
                            case 3:
                                selectedFragment = new PhotosDateTakenFragment();
                                break;
                            default:
                                break;
                        }

                        if (selectedFragment != null) {
                            Bundle args = new Bundle();
                            args.putBoolean("EXTRA_SELECTION_WITHOUT_ACTION_MODE", true);
                            args.putBoolean("EXTRA_MEDIA_ITEMS_PICKER_ACTION_MODE", true);

                            selectedFragment.setArguments(args);
                            setContentFragment(selectedFragment);

                            Toast.makeText(
                                    PlaylistItemsPickerActivity.this,
                                    getString(R.string.slideshow_create_hint),
                                    Toast.LENGTH_LONG).show();
                            return true;
                        }
                        return false;
                    }
                };
                TwoLineSpinnerAdapter ad = new TwoLineSpinnerAdapter(getBaseContext(),
                		getString(R.string.menu_photos), navTitles);
                getSupportActionBar().setListNavigationCallbacks(ad, mOnNavigationListener);
                if (!isNavigationViewVisible()) {
                    setActionBarMode(TitleStyle.TWO_LINES_SPINNER);
                    // As with music, this selection fires the listener for the stored position, so
                    // the tab's fragment is built here.
                    getSupportActionBar().setSelectedNavigationItem(this.selectedNavigationItem);
                }
                break;
            }

            default:
                break;
        }

    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        // The menu supplies the list, grid and confirm items that onPrepareOptionsMenu looks up by
        // id.
        inflater.inflate(R.menu.playlist_picker_menu, menu);
        return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// When the fragment supports both layouts, exactly one of the grid and list toggles is
		// visible: the one for the layout not in use. Both are hidden when there is no fragment or
		// it does not support both.
		MenuItem grid = menu.findItem(R.id.action_view_grid);
		grid.setVisible(showGridViewAction());
		
		MenuItem list = menu.findItem(R.id.action_view_list);
		list.setVisible(showListViewAction());
		
		MenuItem confirm = menu.findItem(R.id.action_confirm);
		// Confirm is always visible; pressing it with nothing selected does nothing.
		confirm.setVisible(true);
		return true;
	}

	/**
	 * Offers the list toggle only while a fragment that supports both layouts shows a grid; for
	 * example, LIST mode hides it and shows the grid toggle instead.
	 */
	private boolean showListViewAction() {
        return (mDataFragment != null)
                && mDataFragment.supportsListAndGrid()
                && (mDataFragment.getCurrentDisplayType() == ViewMode.GRID);
    }

    /**
     * Mirror of showListViewAction, true only while a fragment that supports both layouts is in
     * LIST mode.
     */
    private boolean showGridViewAction() {
        return (mDataFragment != null)
                && mDataFragment.supportsListAndGrid()
                && (mDataFragment.getCurrentDisplayType() == ViewMode.LIST);
    }
    
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
           case R.id.action_confirm:
               // get currently selected item(s)
               if (mDataFragment == null) {
                   return true;
               }
           	
           	   @SuppressWarnings("unchecked")
               List<FileEntry> selectedItems = mDataFragment.getDataView()
                       .getSelectedItems();
               // An empty selection leaves the picker open and returns true.
               if (selectedItems.size() > 0) {
                   // wrap the selected items
                   @SuppressWarnings("rawtypes")
                   DocumentLists<FileEntry> lists = new DocumentLists<FileEntry>();
                   lists.setItems(selectedItems);

                   // determine Content List type (music or photo)
                   ContentListType dataType = null;
                   // The type is judged from the first selected item only: AudioFile gives music,
                   // ImageFile gives photos, and any other entry sends -1.
                   if (selectedItems.get(0) instanceof AudioFile) {
                       dataType = ContentListType.MUSIC_PLAYLISTS;
                   } else if (selectedItems.get(0) instanceof ImageFile) {
                       dataType = ContentListType.PHOTO_PLAYLISTS;
                   }

                   int typeToSend = (dataType != null ? dataType.ordinal() : -1);

                   // request creation of the playlist
                   Bundle args = new Bundle();
                   // Type and action travel as ordinals, so the receiver must decode them with the
                   // same enum order.
                   args.putInt(getString(R.string.param_current_data_type), typeToSend);
                   args.putInt(getString(R.string.param_selected_action_for_items),
                           ItemAction.CREATE_PLAYLIST.ordinal());
                   args.putSerializable(getString(R.string.param_selected_items_for_action), lists);
                   args.putString(getString(R.string.param_new_filename), mName);
                   // Dispatched through this activity's own dispatchUiEvent, before finish closes
                   // the window.
                   dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, args);

                   // close this window after button is clicked
                   finish();
               }
               return true;

           case android.R.id.home:
               finish();
               return true;
           
           // Both toggles call the same method, which flips the fragment between list and grid;
           // the method then returns false.
           case R.id.action_view_list:
           case R.id.action_view_grid:
               toggleListGrid();
               break;
               
       }
       return false;
   }
}
