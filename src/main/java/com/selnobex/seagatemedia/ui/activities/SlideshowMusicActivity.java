/*
 * Shows the music library as five switchable lists (songs, albums, playlists, artists, genres)
 * chosen from an action-bar spinner, and exposes the current music playback service to its
 * fragments. onCreate records whether the activity is being recreated and looks up the service
 * connector. onPostCreate then builds the spinner. While the activity is started, a listener on
 * that connector keeps mPlaybackService set to the connected service or null.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.SpinnerAdapter;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.adapters.TwoLineSpinnerAdapter;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * Implements MusicPlaybackProvider so hosted fragments can reach the playback service through this
 * activity.
 */
public class SlideshowMusicActivity extends NavigationActivity implements MusicPlaybackProvider  {

	/**
	 * Written only by mServiceCosumer; it is null before the first connection and after a
	 * disconnect.
	 */
	private MusicPlaybackService mPlaybackService;

	/**
	 * Spinner position reapplied in setupUI; onSaveInstanceState refreshes it from the action bar.
	 */
	@RuntimeMarker
	private int selectedNavigationItem = 0;
	/**
	 * True when onCreate received saved state; the first navigation callback consumes and clears
	 * it.
	 */
	private boolean restoreState;
	private MusicServiceConnector musicServiceConnection;

	public static void show(Context c) {
		c.startActivity(new Intent(c, SlideshowMusicActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityStack.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_layout);

		setTitle(R.string.menu_music);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Must be set before onPostCreate runs setupUI, because the listener reads it on its first
		// callback.
		restoreState = savedInstanceState != null;

		musicServiceConnection = ServiceLocator.get(MusicServiceConnector.class);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Captures the spinner position before the state is saved, so setupUI can select it again.
		selectedNavigationItem = getSupportActionBar().getSelectedNavigationIndex();

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after onCreate has set the content view and the action bar is ready for list
		// navigation.
		setupUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Pairs with removeListener in onStop, so the field is only updated while the activity is
		// started.
		musicServiceConnection.addListener(mServiceCosumer, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		musicServiceConnection.removeListener(mServiceCosumer);
	}

	@Override
	public MusicPlaybackService getMusicPlaybackService() {
		// Can return null, so callers must handle a service that is not connected.
		return mPlaybackService;
	}

	@Override
	public void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
	}

	public void setupUI() {
		// The order of these labels must match the switch cases below, for example position 3 maps
		// to MusicArtistsFragment.
		String[] musicTab = { getString(R.string.tab_songs),
				getString(R.string.albums), getString(R.string.tab_playlists),
				getString(R.string.tab_artists), getString(R.string.tab_genres) };

		ActionBar.OnNavigationListener listener = new ActionBar.OnNavigationListener() {

			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// After a restore the first callback keeps the restored fragment
				if (restoreState) {
					restoreState = false;
					return true;
				}

				Fragment contentFragment;

				switch (itemPosition) {
					case 0:
						contentFragment = new AllSongsFragment();
						break;
					case 1:
						contentFragment = new MusicAlbumsFragment();
						break;
					case 2:
						contentFragment = new MusicPlaylistsFragment();
						break;
					case 3:
						contentFragment = new MusicArtistsFragment();
						break;
					case 4:
						contentFragment = new MusicGenreFragment();
						break;
					default:
						// An unknown position leaves the current fragment in place and reports the
						// selection as unhandled.
						return false;
				}

				setContentFragment(contentFragment);
				return true;
			}
		};

		SpinnerAdapter spinnerAdapter = new TwoLineSpinnerAdapter(getBaseContext(), getString(R.string.menu_music),
				musicTab);
		getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, listener);

		// Spinner mode and the initial selection are applied only when the navigation view is
		// hidden.
		if (!isNavigationViewVisible()) {
			setActionBarMode(TitleStyle.TWO_LINES_SPINNER);
			getSupportActionBar().setSelectedNavigationItem(selectedNavigationItem);
		}
	}

	/**
	 * Kept as a field so that the same instance is added in onStart and removed in onStop.
	 */
	private ServiceListener2<MusicPlaybackService> mServiceCosumer = new ServiceListener2<MusicPlaybackService>() {

		@Override
		public void onServiceConnected(MusicPlaybackService service) {
			mPlaybackService = service;
		}

		@Override
		public void onServiceDisconnected() {
			mPlaybackService = null;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Only the Up button is handled; it closes the activity, and every other item returns
		// false without calling super.
		if (itemId != android.R.id.home) {
			return false;
		}

		finish();
		return true;
	}

}
