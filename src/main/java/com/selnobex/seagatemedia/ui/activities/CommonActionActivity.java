/*
 * Routes the options menu, the hardware menu key, dialog callbacks and activity results to
 * whichever fragment is currently held in mDataFragment, and answers which menu actions should be
 * visible. Each dialog reports the user's choice through one of the listener interfaces
 * implemented here, and the callback forwards it to the fragment, usually after a null or type
 * check. Visibility helpers combine the isConnectivityVisible flag, the fragment's own capability
 * methods, and firmware or request-version checks. One progress dialog is created lazily and
 * shared by showLoadingDialog and stopLoadingDialog.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.firmware.NasFirmware;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.request2.AdvancedSearchRequest;
import com.selnobex.seagatemedia.data.request2.FilterCategoriesRequest;
import com.selnobex.seagatemedia.data.request2.FilterCategoryItemsRequest;
import com.selnobex.seagatemedia.data.request2.FolderCreateRequest;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.SettingsPreferences;
import com.selnobex.seagatemedia.ui.enums.HelpTopic;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.dialogs.CreateFolderDialog;
import com.selnobex.seagatemedia.ui.dialogs.DeletePermissionDialog;
import com.selnobex.seagatemedia.ui.dialogs.GenericFileDialog;
import com.selnobex.seagatemedia.ui.dialogs.LocalCastDialog;
import com.selnobex.seagatemedia.ui.dialogs.PlaylistDetailsDialog;
import com.selnobex.seagatemedia.ui.dialogs.RemoteContentFilterDialog;
import com.selnobex.seagatemedia.ui.dialogs.RemoteShareDialog;
import com.selnobex.seagatemedia.ui.dialogs.SortByDialog;
import com.selnobex.seagatemedia.ui.actions.DownloadEnqueueTask;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsSectionsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.NavigableFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.uicommon.model.Displayable;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.FileOperationType;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the listener of each dialog it opens, so every dialog result comes back here and is
 * passed on to the current fragment rather than handled by the dialog itself.
 */
public class CommonActionActivity extends NavigationActivity implements CreateFolderDialog
		.OnCreateConfirmedListener, DeletePermissionDialog.DeleteDialogListener,
		GenericFileDialog.RenameListener, LocalCastDialog.PlayFileListener,
		PlaylistDetailsDialog.Listener, RemoteContentFilterDialog.FilterTypeListener,
		RemoteShareDialog.ShareDialogListener, SortByDialog.SortChangeListener {

	/**
	 * When true, every show* visibility helper below except showSortActionSatellite returns false,
	 * hiding those actions.
	 */
	@RuntimeMarker
	protected boolean isConnectivityVisible;

	/**
	 * Stays null until the first showLoadingDialog call that finds a fragment, then is reused;
	 * stopLoadingDialog checks for null because of this.
	 */
	protected ProgressDialog mProgressDialog;

	protected MenuItem mCastButton;
	protected MediaRouteActionProvider mediaRouteProvider;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			View vg = getWindow().getDecorView();
			if (vg instanceof ViewGroup) {
				// check if we need to use Bar, context Bar, and the need to show Overflow
				// or if we do not use it
				if (mDataFragment != null && mDataFragment.isActionModeDisplayed()) {
					// Looks the bar up by id in the decor view and returns showOverflowMenu's
					// result as the key-handled flag.
					View actionContextBar = vg.findViewById(com.connectsdk.R.id.action_context_bar);
					if (actionContextBar instanceof ActionBarContextView) {
						return ((ActionBarContextView) actionContextBar).showOverflowMenu();
					}
				} else {
					View actionBar = vg.findViewById(com.connectsdk.R.id.action_bar);
					if (actionBar instanceof Toolbar) {
						return ((Toolbar) actionBar).showOverflowMenu();
					}
				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	// play choice from the local cast dialog
	@Override
	public void playFile(boolean onDeviceSelected) {
		if (mDataFragment instanceof LocalContentFragment) {
			((LocalContentFragment) mDataFragment).playFile(onDeviceSelected);
		}
	}

	// new folder name entered and click OK
	@Override
	public void onCreateConfirmed(String name) {
		// Shares createFolder with the NEW_FOLDER branch of onRenameConfirmed, so both dialogs
		// produce the same event.
		createFolder(name);
	}

	/**
	 * Builds the new folder's path by appending "/" and the name to the fragment's current URL;
	 * for example "/media/photos" and "Trips" give "/media/photos/Trips". For a fragment that is
	 * neither remote nor local the path remains empty. The work is not done here but dispatched as
	 * a UI event.
	 */
	protected void createFolder(String name) {
		String path = "";
		if (mDataFragment instanceof RemoteContentFragment) {
			path = ((RemoteContentFragment) mDataFragment).getCurrentUrl() + "/" + name;
		} else if (mDataFragment instanceof LocalContentFragment) {
			path = ((LocalContentFragment) mDataFragment).getCurrentUrl() + "/" + name;
		}
		Bundle extras = new Bundle();

		// The single path goes in a list so the receiver reads the same list-shaped extra as for
		// other folder actions; ArrayList implements Serializable, so the cast holds.
		List<String> pathList = new ArrayList<>();
		pathList.add(path);
		extras.putSerializable(getString(R.string.param_folder_list_for_action), (Serializable) pathList);

		// Tells the event handler whether the path is on local storage or on the remote device.
		extras.putBoolean(getString(R.string.param_folder_local_for_action), mDataFragment instanceof LocalContentFragment);
		BaseActivity.getCurrentScreen().dispatchUiEvent(BusEvents.UiEvent.UI_CREATE_FOLDER, extras);
	}

	/* (non-Javadoc)
	 * @see com.selnobex.seagatemedia.ui.dialogs.RemoteShareDialog.ShareDialogListener#
	 * shareDialogRemoteFiles(int, boolean)
	 */
	@Override
	public void shareDialogRemoteFiles(int position, boolean isRemoteShare) {
		// enqueue
		DownloadEnqueueTask downloadTask = new DownloadEnqueueTask();
		// The chosen position must be loaded before execute starts the task; a new task is created
		// for every share.
		downloadTask.loadQueue(position);
		downloadTask.execute();
	}

	// after saving playlist / slideshow details: pick items for a new list or update an existing one
	@Override
	public void onChangesSaved(String listName, Displayable listItem) {

		//new playlist\slideshow added
		if (listItem == null) {
			// A null item means a new list: the item picker opens with the content type matching
			// the fragment, and fragments of other types do nothing.
			if (mDataFragment instanceof MusicPlaylistsFragment) {
				PlaylistItemsPickerActivity
						.show(this, ContentListType.MUSIC_PLAYLISTS, listName);
			} else if (mDataFragment instanceof PhotosPlaylistFragment) {
				PlaylistItemsPickerActivity
						.show(this, ContentListType.PHOTO_PLAYLISTS, listName);
			}
		} else {
			//update playlist item
			if (mDataFragment != null) {
				// For an existing item the fragment applies the edited name itself.
				mDataFragment.onUpdatePlayList(listName);
			}
		}
	}

	/**
	 * Shown only while a fragment exists. Back and outside touches cannot cancel it, so it stays
	 * up until stopLoadingDialog dismisses it. The controller's stop-loading state is cleared only
	 * when the dialog is actually shown; a call while it is already showing changes nothing.
	 */
	protected void showLoadingDialog() {
		if (mDataFragment != null) {
			if (mProgressDialog == null) {
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setMessage(getResources().getString(R.string.loading_items_message));
			}

			if (!mProgressDialog.isShowing()) {
				ServiceLocator.get(BusinessManager.class).uiStateController.clearStopLoadingDialog();
				mProgressDialog.show();
			}
		}
	}

	/**
	 * Dismissal is posted 2000 ms later through a Handler bound to the calling thread's looper, so
	 * this must run on a thread that has one, such as the main thread; the controller state is
	 * cleared at once. A showLoadingDialog call during the delay finds the dialog still showing,
	 * does not show it again, and the pending dismiss still runs.
	 */
	protected void stopLoadingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
				}
			}, 2000);

			ServiceLocator.get(BusinessManager.class).uiStateController.clearStopLoadingDialog();
		}
	}

	@Override
	public void onDeleteConfirmed() {
		// Deletion itself is carried out by the fragment that opened the confirmation.
		if (mDataFragment != null) {
			mDataFragment.onDeleteConfirmed();
		}
	}

	/* (non-Javadoc)
	 * @see com.selnobex.seagatemedia.ui.dialogs.GenericFileDialog.RenameListener#
	 * onRenameConfirmed(java.lang.String, com.selnobex.seagatemedia.uicommon.display.
	 * FileOperationType)
	 */
	@Override
	public void onRenameConfirmed(String newName, FileOperationType mode) {

		// RENAME_FILE hands the name to the fragment, NEW_FOLDER reuses createFolder, and every
		// other mode is ignored.
		if (mDataFragment != null) {
			switch (mode) {
				case RENAME_FILE:
					mDataFragment.onNewFileNameEntered(newName);
					break;
				case NEW_FOLDER:
					createFolder(newName);
				default:
					break;
			}
		}
	}

	/* (non-Javadoc)
		 * @see com.selnobex.seagatemedia.ui.dialogs.RemoteContentFilterDialog.FilterTypeListener#
		 * onFilterTypeChanged(com.selnobex.seagatemedia.uicommon.display.SearchScope)
		 */
	@Override
	public void onFilterTypeChanged(SearchScope searchScope) {
		// The fragment must be a RemoteContentFragment here, since any other non-null fragment
		// fails the cast; showFilterAction offers the filter action only for that type.
		if (mDataFragment != null) {
			((RemoteContentFragment) mDataFragment).changeFilterType(searchScope);
		}
	}

	@Override
	public void onSortByChanged(SortOrder sortBy) {
		// Applies the new order, then logs the sort's name() and the fragment's data type to
		// Answers. The analytics event below is sent even when there is no fragment, using the
		// order's toString() as label and a value of 0.
		if (mDataFragment != null) {
			mDataFragment.changeSortType(sortBy);
			Answers.getInstance().logCustom(new CustomEvent("User Interaction")
							.putCustomAttribute("Sorting Changed", sortBy.name())
							.putCustomAttribute("Screen", mDataFragment.getDataType().name())
			);
		}

		gaTracker.send(new HitBuilders.EventBuilder()
				.setCategory("User Interaction")
				.setAction("Sorting Changed")
				.setLabel(sortBy.toString())
				.setValue(0L)
				.build());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every selected item with a title is logged, its text passed through truncateText first.
		if (item.getTitle() != null) {
			Answers.getInstance().logCustom(new CustomEvent("User Interaction")
							.putCustomAttribute("Main Menu", MediaUtils2.truncateText(item.getTitle().toString()))
			);
		}

		// Only the default branch assigns this; each handled item returns true directly.
		boolean returnBack = false;
		switch (item.getItemId()) {

			case R.id.action_new_playlist:
				// The third flag is false here and true for a slideshow; the empty first argument
				// starts the dialog with no name. Saved details come back through onChangesSaved.
				PlaylistDetailsDialog dialog =
						PlaylistDetailsDialog.newInstance("", false, false, this);
				dialog.show(getSupportFragmentManager(), PlaylistDetailsDialog.TAG);
				return true;
			case R.id.edit_playlist:
			case R.id.edit_slideshow:
				if (mDataFragment != null) {

					// Reordering works in list mode, so a grid with a created view is switched to
					// LIST first and the options menu invalidated so it is rebuilt for the new
					// mode.
					currentDisplayType = mDataFragment.getCurrentDisplayType();
					//change to LIST Display Type in case we currently display Grid
					if ((mDataFragment.getView() != null)
							&& (currentDisplayType == ViewMode.GRID)) {

						mDataFragment.changeDisplayType(ViewMode.LIST);
						supportInvalidateOptionsMenu();
					}

					mDataFragment.setFirstTimeReorderMessage();
					mDataFragment.enableReorderListMode();
				}

				return true;
			case R.id.action_new_slideshow:
				PlaylistDetailsDialog dialogSlideshow =
						PlaylistDetailsDialog.newInstance("", false, true, this);
				dialogSlideshow.show(getSupportFragmentManager(), PlaylistDetailsDialog.TAG);
				return true;
			case R.id.action_view_list:
			case R.id.action_view_grid:
				// Focus is read before the toggle; afterwards focus is cleared only if the search
				// field did not have it before, so a field the user was typing in keeps it.
				boolean bSearchFocused = searchView != null && searchView.hasFocus();
				toggleListGrid();
				if (!bSearchFocused && searchView != null) {
					searchView.clearFocus();
				}
				return true;
			case R.id.action_new_folder:
				if (mDataFragment != null) {
					CreateFolderDialog.newInstance(this)
							.show(getSupportFragmentManager(), CreateFolderDialog.TAG);
				}
				return true;
			case R.id.action_select_item:
				if (mDataFragment != null) {
					// Counts as 0 when the data view or its item list is null; action mode starts
					// only with at least one item, otherwise a toast says there is no content.
					int listCount = 0;

					if (mDataFragment.getDataView() != null
							&& mDataFragment.getDataView().getDisplayableItems() != null) {
						listCount = mDataFragment.getDataView().getDisplayableItems().size();
					}

					if (listCount > 0) {
						mDataFragment.startActionMode();
					} else {
						Toast.makeText(this, R.string.no_content_message, Toast.LENGTH_SHORT)
								.show();
					}
				}
				return true;
			case R.id.action_refresh:
				if (mDataFragment != null) {
					mDataFragment.refreshData();
				}
				return true;
			case R.id.action_sort:
				// Sorting is refused while a remote scan is below 100 percent; the same toast
				// appears when there is no fragment.
				if (!isRemoteFoldersFeaturesUnavailable() && mDataFragment != null) {
					SortByDialog sortByDialog = SortByDialog.newInstance(this);
					sortByDialog.setSortTypes(mDataFragment.getSortOptions(),
							mDataFragment.supportsAscDescSorting());
					sortByDialog.setSortType(mDataFragment.getCurrentSortType());
					sortByDialog.show(getSupportFragmentManager(), SortByDialog.TAG);
				} else {
					Toast.makeText(this, R.string.option_not_available, Toast.LENGTH_LONG)
							.show();
				}
				return true;
			case R.id.action_help:
				// Storage-management help for non-media views outside advanced search, media help
				// otherwise, and the welcome topic with the last flag false when no fragment
				// exists.
				if (mDataFragment != null) {
					if ((!mDataFragment.isMediaView()) && (!mDataFragment.isAdvanceSearchMode())) {
						HelpActivity.openHelpActivity(HelpTopic.MANAGE_STORAGE_CONTENT, this, true);
					} else {
						HelpActivity.openHelpActivity(HelpTopic.ENJOY_MEDIA, this, true);
					}

				} else {
					HelpActivity.openHelpActivity(HelpTopic.WELCOME, this, false);
				}
				return true;
			case R.id.action_queue:
				CastLaunchManager.getInstance().launchControllerForQueue(this);
				return true;
			default:
				// Item ids not handled here go to the superclass, whose result is returned.
				returnBack = super.onOptionsItemSelected(item);
		}

		return returnBack;
	}

	/**
	 * True only for a RemoteContentFragment while the scanner reports progress below 100; for
	 * example progress 73 gives true, 100 gives false, and missing details give false.
	 */
	protected boolean isRemoteFoldersFeaturesUnavailable() {

		if (mDataFragment instanceof RemoteContentFragment) {
			ScannerStatusDetails details = ServiceLocator.get(BusinessManager.class).appState
					.getScannerStatusDetails();
			return details != null && details.getProgress() < 100;
		}

		return false;
	}

	/**
	 * Offered only in GRID mode, while showGridViewAction needs LIST mode, so at most one of the
	 * two appears and it names the mode not in use.
	 */
	protected boolean showListViewAction() {

		return !isConnectivityVisible && mDataFragment != null
				&& mDataFragment.supportsListAndGrid()
				&& mDataFragment.getCurrentDisplayType() == ViewMode.GRID;
	}

	protected boolean showNewPlaylist() {
		boolean canShowMenu = false;

		// Needs both the fragment's consent and firmware of at least the Phoenix first generation,
		// or a NAS device.
		if (!isConnectivityVisible && mDataFragment != null &&
				mDataFragment.isNewPlaylistAvailable()) {

			// only for phoenix first gen firmware or NAS devices
			if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) ||
					FirmwareManager.isSeagateNas()) {
				canShowMenu = true;
			}
		}
		return canShowMenu;
	}

	protected boolean showNewSlideshow() {
		boolean canShowMenu = false;

		// Same rules as showNewPlaylist, using the fragment's slideshow capability.
		if (!isConnectivityVisible && mDataFragment != null &&
				mDataFragment.isNewSlideshowAvailable()) {

			// only for phoenix first gen firmware or NAS devices
			if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) ||
					FirmwareManager.isSeagateNas()) {
				canShowMenu = true;
			}
		}
		return canShowMenu;
	}

	protected boolean showReorderPlaylist() {
		return !isConnectivityVisible && mDataFragment != null &&
				mDataFragment.isReorderListAvailable();
	}

	protected boolean showGridViewAction() {

		return !isConnectivityVisible && mDataFragment != null && mDataFragment
				.supportsListAndGrid()
				&& mDataFragment.getCurrentDisplayType() == ViewMode.LIST;

	}

	protected boolean showSortAction() {
		return !isConnectivityVisible && mDataFragment != null && mDataFragment.isSortAvailable();
	}

	/**
	 * Ignores isConnectivityVisible: true only on satellite firmware while the songs fragment is
	 * current.
	 */
	protected boolean showSortActionSatellite() {
		return FirmwareManager.isSatellite() && mDataFragment instanceof AllSongsFragment;
	}

	/**
	 * Filters need version 2.0 of both filter requests and one of the five fragment types listed;
	 * a null fragment fails every instanceof test.
	 */
	protected boolean showAdditionalFiltersAction() {
		return !isConnectivityVisible && isAPIFilteringCapable() &&
				(mDataFragment instanceof AllVideosFragment || mDataFragment instanceof AllPhotosFragment
						|| mDataFragment instanceof AllSongsFragment || mDataFragment instanceof AllDocumentsFragment
						|| mDataFragment instanceof MomentsSectionsFragment);
	}

	protected boolean showFilterAction() {
		return !isConnectivityVisible && mDataFragment instanceof RemoteContentFragment;
	}

	protected boolean isAPIFilteringCapable() {
		// Both the category request and the category-items request must support version 2.0;
		// either one missing returns false.
		return (ServiceLocator.get(BusinessManager.class)).appState.
				isRequestVersionSupported(FilterCategoriesRequest.class, 2.0f)
				&& ServiceLocator.get(BusinessManager.class).appState.
				isRequestVersionSupported(FilterCategoryItemsRequest.class, 2.0f);
	}

	protected boolean isAPIAdvancedSearchCapable() {
		return  (ServiceLocator.get(BusinessManager.class)).appState.
				isRequestSupported(AdvancedSearchRequest.class);
	}

	protected boolean showActionModeAction() {
		// Passing null asks the fragment whether long-click selection is possible in general,
		// without a particular item.
		return !isConnectivityVisible && mDataFragment != null
				&& mDataFragment.canHandleLongItemClick(null);
	}

	/**
	 * Example: a remote fragment not in search mode whose device lacks FolderCreateRequest but has
	 * Phoenix first-generation firmware gives true. A local fragment, search mode, or a null
	 * fragment gives false, the last through the final instanceof test.
	 */
	protected boolean isNewFolderAvailable() {

		boolean isFolderAvailable = true;

		if (mDataFragment instanceof LocalContentFragment
				|| (mDataFragment != null && mDataFragment.isInSearchMode())) {
			isFolderAvailable = false;
		} else {
			isFolderAvailable = ServiceLocator.get(BusinessManager.class).appState.isRequestSupported(
					FolderCreateRequest.class);

			if (!isFolderAvailable) {
				isFolderAvailable = FirmwareManager.isAtLeast(
						FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW) || FirmwareManager.isSeagateNas();
			}

			if (isFolderAvailable) {
				isFolderAvailable = mDataFragment instanceof RemoteContentFragment;
			}
		}

		return isFolderAvailable;

	}

	/**
	 * Root fragments get TWO_LINES_SPINNER and deeper ones NAVIGATION_VIEW, gated per section by
	 * firmware. MUSIC judges the top fragment only, RECENTLY judges mDataFragment with no firmware
	 * gate, and VIDEOS, PHOTOS and DOCUMENTS fall back to mDataFragment when the top fragment is
	 * not a DataFragment. A null section or fragment keeps SIMPLE_TITLE.
	 */
	protected TitleStyle getActionBarNavigationMode(MainSection mainSection) {
		TitleStyle styleMode = TitleStyle.SIMPLE_TITLE;

		if (mainSection != null && mDataFragment != null) {

			switch (mainSection) {
				case MUSIC:

					if (getTopFragment() instanceof DataFragment) {
						styleMode = ((DataFragment) getTopFragment()).isRootFragment() ? TitleStyle
								.TWO_LINES_SPINNER : TitleStyle.NAVIGATION_VIEW;
					} else {
						styleMode = TitleStyle.SIMPLE_TITLE;
					}
					break;
				case RECENTLY:
					styleMode = mDataFragment.isRootFragment() ? TitleStyle.TWO_LINES_SPINNER
							: TitleStyle.NAVIGATION_VIEW;
					break;
				case VIDEOS:
					if (FirmwareManager.isAtLeast(FirmwareGeneration
									.LACIE_FUEL_GENERATION_FW) || FirmwareManager.isAtLeast(
							FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)
							|| FirmwareManager.isAtLeast(NasFirmware.CIRRUS_SECOND_GENERATION_FW)
							) {
						if (getTopFragment() instanceof DataFragment) {
							styleMode = ((DataFragment) getTopFragment()).isRootFragment() ? TitleStyle
									.TWO_LINES_SPINNER : TitleStyle.NAVIGATION_VIEW;
						} else {
							styleMode = mDataFragment.isRootFragment() ? TitleStyle.TWO_LINES_SPINNER
									: TitleStyle.NAVIGATION_VIEW;
						}

					} else {
						styleMode = TitleStyle.SIMPLE_TITLE;
					}
					break;
				case PHOTOS:
					if (FirmwareManager.isAtLeastGeneration(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW,
							NasFirmware.CIRRUS_FIRST_GENERATION_FW)) {
						if (getTopFragment() instanceof DataFragment) {
							styleMode = ((DataFragment) getTopFragment()).isRootFragment() ? TitleStyle
									.TWO_LINES_SPINNER : TitleStyle.NAVIGATION_VIEW;
						} else {
							styleMode = mDataFragment.isRootFragment() ? TitleStyle.TWO_LINES_SPINNER
									: TitleStyle.NAVIGATION_VIEW;
						}

					} else {
						styleMode = TitleStyle.SIMPLE_TITLE;
					}
					break;
				case DOCUMENTS:
					if (FirmwareManager.isAtLeast(
							FirmwareGeneration.LACIE_FUEL_SECOND_GENERATION_FW)
							|| FirmwareManager.isAtLeast(
							FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW)) {
						if (getTopFragment() instanceof DataFragment) {
							styleMode = ((DataFragment) getTopFragment()).isRootFragment() ? TitleStyle
									.TWO_LINES_SPINNER : TitleStyle.NAVIGATION_VIEW;
						} else {
							styleMode = mDataFragment.isRootFragment() ? TitleStyle.TWO_LINES_SPINNER
									: TitleStyle.NAVIGATION_VIEW;
						}

					} else {
						styleMode = TitleStyle.SIMPLE_TITLE;
					}
					break;
				default:
					// Other sections let a NavigableFragment pick its own mode; any other fragment
					// keeps SIMPLE_TITLE.
					if (mDataFragment instanceof NavigableFragment) {
						styleMode = ((NavigableFragment) mDataFragment).getNeededActionBarMode();
					}
					break;
			}

		}

		return styleMode;
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are handled; the superclass receives every result afterwards
		// either way.
		if (resultCode == RESULT_OK) {
			Serializable serializableExtra;
			switch (requestCode) {

				// destination path picked
				case 200:
					// Request 200 stores the destination string from the "picker_destination"
					// extra.
					SettingsPreferences
							.setDownloadLocation(data.getStringExtra("picker_destination"), null);
					break;

				// data filters chosen
				case 201:

					// Request 201 cases: a non-empty filter list replaces the current filters,
					// clearing saved ones first if any existed; an empty list clears and dismisses
					// existing filters; an empty list with no existing filters changes nothing.
					// The data reloads only in the first two cases.
					boolean needUpdateList = false;

					if (mDataFragment != null) {
						serializableExtra = data.getSerializableExtra(getString(R.string.param_current_data_filters));
						DocumentLists filters = null;
						if (serializableExtra != null) {
							filters = (DocumentLists) serializableExtra;
						}

						if (filters != null && filters.getItems() != null) {
							int dataSize = filters.getItems().size();
							boolean isFiltersOldValueExist = mDataFragment.getCurrentFilters().size() > 0;

							if (dataSize > 0) {

								if (isFiltersOldValueExist) {
									mDataFragment.clearSavedActiveFilters();
								}
								mDataFragment.setCurrentFilters(filters.getItems());
								needUpdateList = true;
							} else if (isFiltersOldValueExist) {
								mDataFragment.clearSavedActiveFilters();
								mDataFragment.dismissActiveFilters();
								needUpdateList = true;
							}

							if (needUpdateList) {
								mDataFragment.onReadyToLoadData(false, true);
							}
						}
					}

					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
