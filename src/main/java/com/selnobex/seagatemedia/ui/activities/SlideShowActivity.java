/*
 * Runs a full-screen photo slideshow over a playlist that is held statically by
 * SlideShowContentLayout and so outlives any one instance of this activity. The static show
 * methods build the launch intent, and a static isShown flag blocks a second launch while one is
 * showing. onCreate either restores state after recreation or calls initData. initData fills the
 * playlist directly from a registry selection, or dispatches a data request whose results arrive
 * in onTemplateChanged. Album, playlist and date groups are queued and loaded one at a time
 * through loadNextGroup and loadMore, while drawer and cast callbacks pause, resume and retarget
 * the show.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.library.imagezoom.ImageViewTouch;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.MediaRouteActionProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.ComponentCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.QueueCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoDateTakenPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoPlaylistPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.SlideshowOptionsFragment;
import com.selnobex.seagatemedia.ui.views.SlideShowAnimator;
import com.selnobex.seagatemedia.ui.views.SlideShowContentLayout;
import com.selnobex.seagatemedia.ui.views.SlideShowItemLayout;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteActionProvider;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.Bucket;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.Collection2;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements Handler.Callback so that event ids 92 and 97, registered with the EventDispatcher in
 * onCreate, arrive in handleMessage through mHandler. mHandler is created with the activity, on
 * its creating thread.
 */
public class SlideShowActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Static, so it is shared by every instance. startActivity and onResume set it, and onPause
	 * and finish clear it. While it is true, show does nothing, and onDestroy leaves the shared
	 * slideshow state and the animator registration in place.
	 */
	private static boolean isShown;
	/**
	 * Set to true whenever onCreate receives saved state. Only the static setter clears it again.
	 */
	private static boolean rotateDetected;

	/**
	 * Receives events 92 and 97 from the dispatcher and also runs the delayed tasks posted by this
	 * activity.
	 */
	private Handler mHandler = new Handler(this);

	/**
	 * Ordinal of the current ContentListType. onTemplateChanged drops delivered results whose type
	 * ordinal differs from it.
	 */
	@RuntimeMarker
	private int currentDataType;
	private Bundle currentBundle;
	/**
	 * Hash of the last DocumentLists that was delivered. A delivery with the same hash adds
	 * nothing to the playlist.
	 */
	@RuntimeMarker
	private long lastBundleHash;
	/**
	 * Set to true by every dispatchUiEvent call and set back to false only when an accepted result
	 * arrives in onTemplateChanged.
	 */
	private boolean isLoadingData;
	/**
	 * Load info from the last accepted result. loadMore asks for another batch only while
	 * isLastBottomBatch is false.
	 */
	private LoadInfo currentLoadInfo;
	/**
	 * Queue of groups not yet loaded. loadNextGroup removes its head, and null means group mode
	 * was never entered.
	 */
	@RuntimeMarker
	private List<Collection2> currentGroups;
	/**
	 * Non-null exactly while groups are being played; see isPlayingGroups.
	 */
	@RuntimeMarker
	private ContentListType currentGroupsType;
	@RuntimeMarker
	private String lastLoadedGroupName;
	/**
	 * Item to reselect after recreation. initData prefers it over the selection's primary item and
	 * then clears it.
	 */
	@RuntimeMarker
	private FileEntry restoreSelectedItem;
	private DrawerLayout mDrawerLayout;
	private LinearLayout mRightDrawer;
	private MenuItem mCastButton;
	private MenuItem mMenuNowPlaying;

	/**
	 * Both registries map a playlist id from the launch intent to an ItemSelection: single items
	 * here, photo groups in the next field.
	 */
	private ComponentCallbackRegistry photoPlaylistProvider;
	private QueueCallbackRegistry photoGroupPlaylistProvider;

	/**
	 * Set to true in onSaveInstanceState. When it is still false in onDestroy, the activity is
	 * leaving for good, so the static playlist is cleared.
	 */
	@RuntimeMarker
	private boolean destroyedByOS;
	private ProgressDialog dataLoadingProgressDialog;
	/**
	 * Set once loadNextGroup has loaded a group; onCreate then skips taking the group name from
	 * the intent.
	 */
	@RuntimeMarker
	private boolean isInGroupContext;
	/**
	 * Consumed by resumeSlideShow, which sends a start request once and then resets this flag.
	 */
	@RuntimeMarker
	private boolean shouldStartShow;
	/**
	 * Copied from ItemSelection.isSelectAll. When true, onTemplateChanged ignores every delivered
	 * result.
	 */
	@RuntimeMarker
	private boolean isCustomList;
	/**
	 * isOutOfBound and isRepeat are snapshots taken in onSaveInstanceState. After restore, being
	 * out of bound without repeat stops the timers instead of restarting the show.
	 */
	@RuntimeMarker
	private boolean isOutOfBound;
	@RuntimeMarker
	private boolean isMomentsSectionPlay;
	@RuntimeMarker
	private boolean isRepeat;
	/**
	 * True for moments that contain a video. It hides the slideshow menu action and makes
	 * resumeSlideShow pause instead of resume.
	 */
	@RuntimeMarker
	private boolean isMixedMediaContext;

	@RuntimeMarker
	private boolean isDrawerLayoutOpened;

	@RuntimeMarker
	private boolean isMusicActionRegistered;

	/**
	 * Last value passed to hideControls; toggleControlsViewState inverts it.
	 */
	private boolean mState;

	private SlideShowContentLayout slideShowContentLayout;

	private MediaRouteActionProvider mediaRouteProvider;

	/**
	 * When true, the first accepted result that leaves the playlist non-empty calls itemsChanged,
	 * and the flag is cleared.
	 */
	private boolean playWhenReady;
	/**
	 * Becomes false when the activity is recreated from saved state.
	 */
	private boolean firstRun = true;

	/**
	 * Passes -1 as the playlist id, which the private show treats as no playlist and leaves out of
	 * the intent.
	 */
	public static void show(Context ctx, FileEntry fileToStartWith, Bundle requestParameters) {
		show(ctx, Integer.valueOf(-1), requestParameters, fileToStartWith);
	}

	public static void show(Context ctx, FileEntry fileToStartWith, Bundle requestParameters, boolean isMomentsSectionPlay) {
		show(ctx, Integer.valueOf(-1), requestParameters, fileToStartWith, isMomentsSectionPlay, false);
	}

	/**
	 * shows Slideshow Activity.
	 * 
	 * @param ctx
	 *            required for launching activity intent.
	 * @param playlistId
	 *            optional index of current playlist, that can be sent to
	 *            slideshow activity, for starting slideshow with play list data
	 * @param requestParameters
	 *            required for secondary loading of custom content
	 * @param fileToStartWith
	 *            optional initial item to rewind to specific position of
	 *            slideshow.
	 */
	public static void show(Context ctx, Integer playlistId, Bundle requestParameters, FileEntry fileToStartWith) {
		show(ctx, playlistId, requestParameters, fileToStartWith, false, false);
	}

	/**
	 * isLocalItem is used only when fileToStartWith is null; otherwise the file's own isLocal
	 * value is stored.
	 */
	public static void show(Context ctx, Integer playlistId, Bundle requestParameters, FileEntry fileToStartWith,
			boolean isLocalItem) {
		show(ctx, playlistId, requestParameters, fileToStartWith, false, isLocalItem);
	}

	/**
	 * Clears the permission preference on every call, even when the launch is skipped. Nothing
	 * starts when isShown is already true or ctx is null. For example, a playlist id of 5 is
	 * stored as "currentPlaylistId"=5, and initData reads it back.
	 */
	private static void show(Context ctx, Integer playlistId, Bundle requestParameters, FileEntry fileToStartWith,
			boolean isMomentsSectionPlay, boolean isLocalItem) {
		resetPermissions();
		if (!isShown && ctx != null) {
			Intent intent = new Intent(ctx, SlideShowActivity.class);
			intent.putExtras(requestParameters);
			if (playlistId != -1) {
				intent.putExtra("currentPlaylistId", playlistId);
			}
			if (fileToStartWith != null) {
				intent.putExtra("dataItemToStartWith", fileToStartWith);
				// onPrepareOptionsMenu reads "isLocalItem" to hide the cast button for local
				// content.
				intent.putExtra("isLocalItem", fileToStartWith.isLocal());
			} else {
				intent.putExtra("isLocalItem", isLocalItem);
			}
			intent.putExtra("isMomentsSectionPlay", isMomentsSectionPlay);

			startActivity(ctx, intent);
		}
	}

	/**
	 * isShown is set before the intent is sent, so a second show call made before the new activity
	 * resumes is ignored. The image cache is reset only while a share or add-to operation is in
	 * progress.
	 */
	private static void startActivity(Context ctx, Intent intent) {
		SlideShowContentLayout.setInSlideShowState(false);
		BusinessManager bussManager = ServiceLocator.get(BusinessManager.class);
		boolean shareInProgress = bussManager.sourceHelper.isShareInProgress();
		boolean addToInProgress = bussManager.sourceHelper.isAddToInProgress();
		if (shareInProgress || addToInProgress) {
			ConnectorImageCache cache = ServiceLocator.get(ConnectorImageCache.class);
			cache.reset();
		}
		isShown = true;
		ctx.startActivity(intent);
	}

	private static void resetPermissions() {
		ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(false);
	}

	/**
	 * The order matters. Window features must be requested before super.onCreate and
	 * setContentView, and the annotated fields are restored before the layout and
	 * updateDependenciesOnScreenRotateRestore use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			firstRun = false;
			rotateDetected = true;
		}
		ActivityStack.addActivity(this);
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.transparent_black_percent_85));

		EventDispatcher eventDispatcher = ServiceLocator.get(EventDispatcher.class);
		// Event 92 makes handleMessage finish the activity, and event 97 makes it show a toast.
		// Both are unregistered in onDestroy.
		eventDispatcher.register(92, mHandler);
		eventDispatcher.register(97, mHandler);

		// A new animator is registered on every creation. onDestroy removes it only when isShown
		// is false.
		ServiceLocator.register(SlideShowAnimator.class, new SlideShowAnimator());

		musicServiceConnection = ServiceLocator.get(MusicServiceConnector.class);

		if (savedInstanceState != null) {
			BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseActivity.class);
		}
		photoPlaylistProvider = ServiceLocator.get(ComponentCallbackRegistry.class);
		photoGroupPlaylistProvider = ServiceLocator.get(QueueCallbackRegistry.class);
		setContentView(R.layout.slideshowactivity_photo_gallery);
		initDrawerLayout(savedInstanceState);

		slideShowContentLayout = (SlideShowContentLayout) findViewById(R.id.slide_show_content_layout);
		slideShowContentLayout.setActivityPausedState(false);

		destroyedByOS = false;
		// On a fresh start, initData loads content. The group name is taken from the intent only
		// when initData did not enter group mode, because loadNextGroup sets its own name. On
		// recreation, the static playlist survives and only the restored state is reapplied.
		if (savedInstanceState == null) {
			lastLoadedGroupName = "";
			initData();
			if (!isInGroupContext) {
				lastLoadedGroupName = extractGroupName(getIntent());
			}
		} else {
			updateDependenciesOnScreenRotateRestore();
		}
		registerCastListener();

		// A phone permission request is made only when the stored flag reads true. Either way the
		// flag is written back: true after a request, false otherwise.
		PermissionManager permissionManager = ServiceLocator.get(PermissionManager.class);
		if (!PermissionManager.isPhoneGranted()) {
			if (ServiceLocator.get(AppPreferences.class).isPhonePermissionForSlideshowMusicRequestOnce()) {
				permissionManager.requestPermissions(this, PermissionGroup.getPhoneOnly(), getCurrentFocus());

				ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(true);
			} else {
				ServiceLocator.get(AppPreferences.class).setPhonePermissionForSlideshowMusicRequestOnce(false);
			}
		}
	}

	/**
	 * The music service listener is attached only between onStart and onStop. mPlaybackService
	 * itself is cleared only by the listener's disconnect callback.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		musicServiceConnection.addListener(mServiceCosumer, false);
	}

	@Override
	protected void onStop() {
		super.onStop();

		musicServiceConnection.removeListener(mServiceCosumer);
	}

	/**
	 * Receives loaded data for the current request and turns it into playlist items. It then
	 * decides whether to load the next group, report that nothing was found, or start playback.
	 */
	@Override
	protected void onTemplateChanged(Bundle arguments) {
		String currentDataTypeKey;
		String loadedItemsKey;
		String loadInfoKey;

		// The moments section uses its own argument keys, so its results are read separately from
		// regular template results.
		if (isMomentsSectionPlay) {
			currentDataTypeKey = getString(R.string.param_moments_section_play_data_type);
			loadedItemsKey = getString(R.string.param_moments_section_play_loaded_items);
			loadInfoKey = getString(R.string.param_moments_section_play_items_load_info);
		} else {
			currentDataTypeKey = getString(R.string.param_current_data_type);
			loadedItemsKey = getString(R.string.param_template_loaded_items);
			loadInfoKey = getString(R.string.param_template_items_load_info);
		}

		if (arguments.containsKey(loadedItemsKey) && arguments.containsKey(currentDataTypeKey)) {
			// When the current request was a search, results whose load info carries a different
			// search criteria are dropped. For example, with a current criteria of "beach" and a
			// result for "city", the method returns. An empty current criteria drops every result
			// that has load info.
			if (currentBundle != null && currentBundle.containsKey(getString(R.string.param_search_criteria))) {
				if (arguments.containsKey(loadInfoKey)) {
					String searchCriteria = currentBundle.getString(getString(R.string.param_search_criteria));
					if (TextUtils.isEmpty(searchCriteria)) {
						return;
					}
					LoadInfo loadInfo = (LoadInfo) arguments.getSerializable(loadInfoKey);
					if (loadInfo != null && (loadInfo.getSearchCriteria() == null || !searchCriteria.equals(loadInfo.getSearchCriteria()))) {
						return;
					}
				}
			}
			// Only photo list types are accepted, and only if they match the current type. For
			// example, PHOTO_ALBUM_PHOTOS results arriving while the current type is PHOTOS_ALL
			// are discarded.
			if (!isCustomList) {
				int dataTypeIndex = arguments.getInt(currentDataTypeKey);
				ContentListType currentDataType = ContentListType.values()[dataTypeIndex];
				if (photoDataReceived(currentDataType) && this.currentDataType == currentDataType.ordinal()) {
					DocumentLists<ImageFile> loadedItems = (DocumentLists<ImageFile>) arguments.getSerializable(loadedItemsKey);
					List<FileEntry> preparedItems = new ArrayList<FileEntry>();
					if (loadedItems != null && loadedItems.getItems() != null) {
						preparedItems.addAll(loadedItems.getItems());
					}

					currentLoadInfo = (LoadInfo) arguments.getSerializable(loadInfoKey);
					// While not casting, only viewable items and videos are kept. While casting,
					// every cast-restricted image is removed instead.
					if (!CastLaunchManager.getInstance().isConnected()) {
						Iterator<FileEntry> loadedIter = preparedItems.iterator();
						while (loadedIter.hasNext()) {
							FileEntry fe = loadedIter.next();
							if (!fe.isViewable() && !(fe instanceof VideoItem)) {
								loadedIter.remove();
							}
						}
					} else {
						Iterator<FileEntry> imageIter = preparedItems.iterator();
						while (imageIter.hasNext()) {
							FileEntry e = imageIter.next();
							if (e instanceof ImageFile && ((ImageFile) e).isCastRestricted()) {
								imageIter.remove();
							}
						}
					}
					// A DocumentLists with the same hash as the previous delivery is treated as
					// already added. Otherwise the start options are enabled when more than one
					// item remains, and the items are appended.
					if (loadedItems != null && loadedItems.getItems() != null && lastBundleHash == loadedItems.hashCode()) {
						preparedItems.clear();
					} else {
						updateStartOptions(preparedItems.size() > 1);
						slideShowContentLayout
								.addNewPlaylistItems(preparedItems, null, false, currentLoadInfo, currentGroupsType);
					}
					if (loadedItems != null) {
						lastBundleHash = loadedItems.hashCode();
					}
					isLoadingData = false;
					dismissDataLoadingProgressDialog();
					slideShowContentLayout.updateCounter(isPlayingGroups());
					// If the playlist is empty, or holds one item while groups remain, the next
					// group is loaded. If it is empty with no groups left, event 97 shows a toast
					// and event 92 finishes the activity one second later.
					if (SlideShowContentLayout.getPlaylist().size() == 0
							|| (SlideShowContentLayout.getPlaylist().size() == 1 && hasMoreGroups())) {
						if (hasMoreGroups()) {
							loadNextGroup();
						} else {
							ServiceLocator.get(EventDispatcher.class).dispatch(97);
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									ServiceLocator.get(EventDispatcher.class).dispatch(92);
								}
							}, 1000);
						}
					} else {
						// playWhenReady is consumed only here, on the first non-empty result.
						if (playWhenReady) {
							playWhenReady = false;
							slideShowContentLayout.itemsChanged();
						}
					}
				}
			}
		}
	}

	public boolean isFirstRun() {
		return firstRun;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	public static boolean isRotateDetected() {
		return rotateDetected;
	}

	public static void setRotateDetected(boolean rotateDetected) {
		SlideShowActivity.rotateDetected = rotateDetected;
	}

	/**
	 * The right drawer is locked closed except while it is open, so only the slideshow menu item
	 * can open it. Opening the drawer pauses the show and closing it resumes. The options fragment
	 * is added only on first creation, since the fragment manager brings it back after recreation.
	 */
	private void initDrawerLayout(Bundle savedInstanceState) {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mRightDrawer = (LinearLayout) findViewById(R.id.right_drawer);

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// The drawer is unlocked while open so it can be swiped shut. onDrawerClosed locks
				// it again.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mRightDrawer);
				isDrawerLayoutOpened = true;
				if (slideShowContentLayout != null) {
					slideShowContentLayout.setDrawerLayoutOpened(isDrawerLayoutOpened);
				}
				pauseSlideShow();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightDrawer);
				isDrawerLayoutOpened = false;
				if (slideShowContentLayout != null) {
					slideShowContentLayout.setDrawerLayoutOpened(isDrawerLayoutOpened);
				}
				resumeSlideShow();
			}
		});
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, Gravity.END);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightDrawer);
		setNowPlayingVisibility();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.right_drawer, new SlideshowOptionsFragment()).commit();
		}
	}

	/**
	 * Hides or shows the action bar and switches full screen mode accordingly.
	 */
	public synchronized void hideControls(boolean state) {
		mState = state;
		// Each branch sets one of FULLSCREEN and FORCE_NOT_FULLSCREEN and clears the other, so the
		// two flags never stay set together.
		if (state) {
			getSupportActionBar().hide();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getSupportActionBar().show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * While casting, the layout's animation duration switches to cast mode and the options drawer
	 * refreshes its cast options. stoppedCasting reverses both and also cancels the pending photo
	 * cast delay.
	 */
	private void startedCasting() {
		if (slideShowContentLayout != null) {
			slideShowContentLayout.updateAnimationDuration(true);
		}
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_drawer);
		if (fragment instanceof SlideshowOptionsFragment) {
			((SlideshowOptionsFragment) fragment).refreshCastOptions(true);
		}
	}

	private void castCurrentImage() {
		if (slideShowContentLayout != null) {
			slideShowContentLayout.castCurrentImage();
		}
	}

	private void stoppedCasting() {
		if (slideShowContentLayout != null) {
			slideShowContentLayout.updateAnimationDuration(false);
		}
		CastLaunchManager.getInstance().cancelPhotoCastDelayHandler();

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_drawer);
		if (fragment instanceof SlideshowOptionsFragment) {
			((SlideshowOptionsFragment) fragment).refreshCastOptions(false);
		}
	}

	/**
	 * A slideshow needs at least two items; a single photo returns false.
	 */
	public boolean supportsSlideShow() {
		return SlideShowContentLayout.getPlaylist().size() > 1;
	}

	/**
	 * Does nothing unless the drawer currently holds a SlideshowOptionsFragment.
	 */
	private void updateStartOptions(boolean enabled) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.right_drawer);
		if (fragment instanceof SlideshowOptionsFragment) {
			((SlideshowOptionsFragment) fragment).refreshStartOptions(enabled);
		}
	}

	public ImageViewTouch.OnImageViewTouchSingleTapListener getImageViewSingleTapListener() {
		return slideShowContentLayout.getImageViewSingleTapListener();
	}

	public ImageViewTouch.ZoomListener getZoomListener() {
		return slideShowContentLayout.getZoomListener();
	}

	/**
	 * The content layout itself serves as the large-image callback.
	 */
	public SlideShowItemLayout.LargeImageLoadedCallback getLargeImageLoadedCallback() {
		return slideShowContentLayout;
	}

	public SlideShowContentLayout.PauseTouchListener getPauseTouchListener() {
		return slideShowContentLayout.getPauseTouchListener();
	}

	public void toggleControlsViewState() {
		hideControls(!mState);
	}

	/**
	 * Under unit testing no cast button is added, so mCastButton stays null. onPrepareOptionsMenu
	 * skips it under the same condition.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_menu, menu);
		if (!SMApplication.isUnitTesting) {
			mCastButton = videoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
			mediaRouteProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
		}
		mMenuNowPlaying = menu.findItem(R.id.nowPlaying);
		// moments do not support slideshow action
		menu.findItem(R.id.slideshow).setVisible(!isMixedMediaContext);
		setNowPlayingVisibility();
		return true;
	}

	@Override
	public CastRouteActionProvider getMediaRouteProvider() {
		return (CastRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
	}

	/**
	 * The extra defaults to true, so an intent without "isLocalItem" also hides the cast button.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!SMApplication.isUnitTesting) {

			// no cast option for local content
			boolean visible = CastLaunchManager.canShowCastIcon() && !getIntent().getBooleanExtra("isLocalItem", true);

			mCastButton.setEnabled(visible);
			mCastButton.setVisible(visible);

			// While connected, the cast icon is updated 10 ms later through mHandler instead of
			// during menu preparation.
			if (visible && CastLaunchManager.getInstance().isConnected()) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateCastButtonIconIfConnected();
					}
				}, 10);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		// Event 88 is dispatched before Now Playing opens. The data type is passed along only
		// while the music service is bound.
		case R.id.nowPlaying:
			ServiceLocator.get(EventDispatcher.class).dispatch(88);
			if (mPlaybackService != null) {
				NowPlayingActivity.show(this, mPlaybackService.getCurrentDataType());
			} else {
				NowPlayingActivity.show(this);
			}
			return true;
		// Toggles the options drawer. The drawer listener then handles the pause or resume.
		case R.id.slideshow:
			if (!mDrawerLayout.isDrawerOpen(mRightDrawer)) {
				mDrawerLayout.openDrawer(mRightDrawer);
			} else {
				mDrawerLayout.closeDrawer(mRightDrawer);
			}
			return true;
		default:
			break;
		}

		return false;
	}

	private MusicPlaybackService mPlaybackService;

	/**
	 * Now Playing is visible only when the service is bound, nothing is being cast, and the
	 * service has an active queue. Before the menu exists, mMenuNowPlaying is null and this method
	 * does nothing.
	 */
	public void setNowPlayingVisibility() {
		if (mMenuNowPlaying != null) {
			if (mPlaybackService != null && !CastLaunchManager.getInstance().isConnected()) {
				if (mPlaybackService.hasActiveQueue()) {
					mMenuNowPlaying.setVisible(true);
				} else {
					mMenuNowPlaying.setVisible(false);
				}
			} else { // no service or casting, do not display Now Playing
				mMenuNowPlaying.setVisible(false);
			}
		}
	}

	public FileEntry getRestoreSelectedItem() {
		return restoreSelectedItem;
	}

	public void resetRestoredSelectedItem() {
		restoreSelectedItem = null;
	}

	public boolean isMixedMediaContext() {
		return isMixedMediaContext;
	}

	/**
	 * Snapshots the layout's state into the annotated fields before super.onSaveInstanceState.
	 * onCreate restores them from the saved bundle, and destroyedByOS=true keeps the static
	 * playlist alive through onDestroy.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		destroyedByOS = true;
		isMusicActionRegistered = slideShowContentLayout.isRegisteredAddMusicAction();
		shouldStartShow = SlideShowContentLayout.isInSlideShow();
		restoreSelectedItem = slideShowContentLayout.getSelectedItem();
		isOutOfBound = slideShowContentLayout.isOutOfBound();
		isRepeat = slideShowContentLayout.isRepeatOn();

		super.onSaveInstanceState(outState);
	}

	/**
	 * Reapplies the restored fields; onCreate has already done this once for a recreated activity.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		updateDependenciesOnScreenRotateRestore();
	}

	/**
	 * Pushes restored state back into the layout: the add-music registration, the drawer state,
	 * the counter, the mixed-media flag and the paused state. The paused state is taken from
	 * shouldStartShow.
	 */
	private void updateDependenciesOnScreenRotateRestore() {
		if (slideShowContentLayout != null) {
			if (isMusicActionRegistered) {
				slideShowContentLayout.registerAddMusicAction();
			}
			// When the show ran past its end without repeat, the restart is cancelled and the
			// timers are stopped.
			if (!isRepeat && isOutOfBound) {
				shouldStartShow = false;
				slideShowContentLayout.stopTimers();
			}
			slideShowContentLayout.setDrawerLayoutOpened(isDrawerLayoutOpened);
			slideShowContentLayout.updateCounter(isPlayingGroups());
			slideShowContentLayout.setActivityPausedState(shouldStartShow);
			slideShowContentLayout.setMixedMediaContext(isMixedMediaContext);
		}
	}

	/**
	 * Clearing isShown lets show launch a new instance. A pending add-music action is cancelled
	 * through the business layer.
	 */
	@Override
	public void finish() {
		super.finish();

		ServiceLocator.get(ConnectorImageCache.class).setActive(true);
		SlideShowActivity.isShown = false;
		if (slideShowContentLayout.isRegisteredAddMusicAction()) {
			ServiceLocator.get(BusinessManager.class).uiStateController.cancelAddMusicAction();
		}
	}

	/**
	 * Unless the destruction came from the system, the static playlist and the group name are
	 * cleared. Timers and event registrations are always released.
	 */
	@Override
	public void onDestroy() {
		ActivityStack.removeActivity(this);
		super.onDestroy();
		unRegisterCastListener();

		if (!destroyedByOS) {
			SlideShowContentLayout.clearPlayList();
			lastLoadedGroupName = "";
		}

		if (slideShowContentLayout.isRegisteredAddMusicAction()) {
			slideShowContentLayout.unRegisterAddMusicAction();
		}
		slideShowContentLayout.setActivityPausedState(false);

		EventDispatcher eventDispatcher = ServiceLocator.get(EventDispatcher.class);
		eventDispatcher.unregister(92, mHandler);
		eventDispatcher.unregister(97, mHandler);

		slideShowContentLayout.stopPauseTimer();
		slideShowContentLayout.stopResumeTimer();
		// Shared slideshow state and the animator are reset only while isShown is false. If a
		// pending launch through show has set it, they are kept for that launch.
		if (!isShown) {
			SlideShowContentLayout.setInSlideShowState(false);
			slideShowContentLayout.resetState();

			ServiceLocator.remove(SlideShowAnimator.class);
		}
	}

	/**
	 * Clearing isShown here lets show start another instance while this one is paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SlideShowActivity.isShown = false;
		pauseSlideShow();
	}

	public int getCurrentDataType() {
		return currentDataType;
	}

	/**
	 * Registers the cast consumer and increments the UI counter on every resume.
	 * unRegisterCastListener in onDestroy removes the consumer and decrements the counter.
	 */
	@Override
	protected void onResume() {
		VideoCastManager ss = VideoCastManager.getInstance();
		if (null != ss) {
			ss.addVideoCastConsumer(mCastConsumer);
			ss.incrementUiCounter();
		}

		super.onResume();
		isShown = true;

		resumeSlideShow();
	}

	/**
	 * Follows one of two paths. A playlist id with a data type loads a registry selection
	 * directly: group types become a group queue, and other types become playlist items. Without a
	 * playlist id, both a data type and a sort order are required, and a data request is
	 * dispatched.
	 */
	private void initData() {
		isMomentsSectionPlay = getIntent().getBooleanExtra("isMomentsSectionPlay", false);
		int playlistId = getIntent().getIntExtra("currentPlaylistId", -1);
		Bundle arg = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an absent type or sort reads as the first
		// enum constant, not -1.
		int dataTypeIndex = -1, sortTypeIndex = -1;
		ContentListType currentDataType = null;
		SortOrder sortType = null;
		if (getIntent().getExtras() != null) {
			dataTypeIndex = arg.getInt(getString(R.string.param_current_data_type));
			sortTypeIndex = arg.getInt(getString(R.string.param_current_sorting));
		}
		if (sortTypeIndex != -1) {
			sortType = SortOrder.values()[sortTypeIndex];
		}
		if (dataTypeIndex != -1) {
			currentDataType = ContentListType.values()[dataTypeIndex];
		}
		if (playlistId != -1 && currentDataType != null) {
			resetCurrents();
			switch (currentDataType) {
			case PHOTOS_ALBUMS:
			case PHOTO_PLAYLISTS:
			case PHOTO_DATE_TAKEN:
				// For example, an id of 3 with PHOTOS_ALBUMS reads album groups from the group
				// registry, and playPhotoGroups then queues and loads them.
				ItemSelection selection = photoGroupPlaylistProvider.getSelection(playlistId);
				if (selection != null) {
					isCustomList = selection.isSelectAll();
					playPhotoGroups(new ArrayList<Collection2>(selection.getItems()), currentDataType);
				}
				break;
			default:
				selection = photoPlaylistProvider.getSelection(playlistId);
				if (selection != null) {
					isCustomList = selection.isSelectAll();
					updateStartOptions(selection.getItems().size() > 1);
					// moments containing a video are played as mixed media
					if (currentDataType == ContentListType.MEDIA_MOMENTS
							|| currentDataType == ContentListType.MEDIA_MOMENT_DETAILS) {
						// One VideoItem anywhere in a moments selection makes the whole context
						// mixed media.
						for (Object entry : selection.getItems()) {
							if (entry instanceof VideoItem) {
								isMixedMediaContext = true;
								break;
							}
						}
					} else {
						isMixedMediaContext = false;
					}
					slideShowContentLayout.setMixedMediaContext(isMixedMediaContext);
					slideShowContentLayout.addNewPlaylistItems(selection.getItems(), restoreSelectedItem != null ? restoreSelectedItem
							: selection.getPrimary(), true, null, null);
					resetRestoredSelectedItem();
					// The items are already present here, so itemsChanged is called at once and
					// playWhenReady stays false.
					playWhenReady = false;
					slideShowContentLayout.itemsChanged();
				}
			}
		} else {
			// The request path clears the playlist by force, arms playWhenReady and shows the
			// progress dialog. Results arrive later in onTemplateChanged.
			if (currentDataType != null && sortType != null) {
				isMixedMediaContext = currentDataType == ContentListType.MEDIA_MOMENT_DETAILS;
				slideShowContentLayout.setMixedMediaContext(isMixedMediaContext);
				isCustomList = false;
				resetCurrents();
				isCustomList = false;
				this.currentDataType = currentDataType.ordinal();
				switch (currentDataType) {
				case PHOTOS_ALL:
				case PHOTO_ALBUM_PHOTOS:
				case PHOTO_DATE_TAKEN_PHOTOS:
				case PHOTO_PLAYLISTS_PHOTOS:
				case MEDIA_MOMENTS:
				case MEDIA_MOMENT_DETAILS:
					resetCurrents();
					changeDataType(currentDataType, true);
					playWhenReady = true;
					boolean hasSearchCriteria = false;
					if (arg.containsKey(getString(R.string.param_search_criteria))) {
						arg.putString(getString(R.string.param_search_criteria), arg.getString(getString(R.string.param_search_criteria)));
						hasSearchCriteria = true;
					}
					// The moments section asks for initial data, a search criteria turns the
					// request into a search, and any other request asks for current data.
					// dispatchUiEvent stores arg as currentBundle for each of these.
					arg.putBoolean(getString(R.string.param_force_enable_cache), true);
					showDataLoadingProgressDialog();
					if (isMomentsSectionPlay) {
						dispatchUiEvent(BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED, arg);
					} else {
						dispatchUiEvent(hasSearchCriteria ? BusEvents.UiEvent.UI_DATA_SEARCH : BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, arg);
					}
					break;
				}
			}
		}
		// Sends the resume or start request, unless the drawer is open or the context is mixed
		// media.
		resumeSlideShow();
	}

	/**
	 * True only when groups remain unloaded; a null or empty queue both give false.
	 */
	public boolean hasMoreGroups() {
		return currentGroups != null && currentGroups.size() > 0;
	}

	private boolean photoDataReceived(ContentListType dataType) {
		switch (dataType) {
		case PHOTOS_ALL:
		case PHOTO_ALBUM_PHOTOS:
		case PHOTO_DATE_TAKEN_PHOTOS:
		case PHOTO_PLAYLISTS_PHOTOS:
		case MEDIA_MOMENTS:
		case MEDIA_MOMENT_DETAILS:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Clearing currentGroupsType also ends group mode for isPlayingGroups.
	 */
	private void resetCurrents() {
		currentBundle = null;
		currentGroups = null;
		currentGroupsType = null;
	}

	/**
	 * An empty list shows no dialog, and loadNextGroup returns false, so nothing is loaded.
	 */
	private void playPhotoGroups(List<Collection2> photoGroups, ContentListType photoGroupsType) {
		SlideShowContentLayout.clearPlayList();
		currentGroups = photoGroups;
		currentGroupsType = photoGroupsType;
		playWhenReady = true;
		if (currentGroups.size() > 0) {
			showDataLoadingProgressDialog();
		}
		loadNextGroup();
	}

	public boolean isPlayingGroups() {
		return currentGroupsType != null;
	}

	/**
	 * Any dialog already showing is dismissed first. Cancelling with back dispatches event 92,
	 * which finishes the activity.
	 */
	private void showDataLoadingProgressDialog() {
		if (dataLoadingProgressDialog != null && dataLoadingProgressDialog.isShowing()) {
			dataLoadingProgressDialog.dismiss();
		}
		dataLoadingProgressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.loading_items), true);
		dataLoadingProgressDialog.setCanceledOnTouchOutside(false);
		dataLoadingProgressDialog.setCancelable(true);
		dataLoadingProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				ServiceLocator.get(EventDispatcher.class).dispatch(92);
			}
		});
	}

	/**
	 * Skipped while finishing, when the activity is already going away.
	 */
	private void dismissDataLoadingProgressDialog() {
		if (!isFinishing()) {
			if (dataLoadingProgressDialog != null && dataLoadingProgressDialog.isShowing()) {
				dataLoadingProgressDialog.dismiss();
			}
		}
	}

	/**
	 * First asks for more batches of the current request, then moves to the next group. For
	 * example, if the last batch is done and two groups are queued, the next group is loaded and
	 * true is returned. When neither is available, it returns false.
	 */
	public boolean loadMore() {
		if (currentBundle != null && currentLoadInfo != null && !currentLoadInfo.isLastBottomBatch()) {
			dispatchUiEvent(BusEvents.UiEvent.UI_MORE_DATA_NEEDED, currentBundle);
			return true;
		} else {
			if (isPlayingGroups()) {
				return loadNextGroup();
			} else {
				return false;
			}
		}
	}

	/**
	 * Only initial, current and search requests replace currentBundle. UI_MORE_DATA_NEEDED reuses
	 * that bundle, so loadMore repeats the same request.
	 */
	@Override
	public void dispatchUiEvent(BusEvents.UiEvent uiEvent, Bundle bundle) {
		isLoadingData = true;
		if (uiEvent == BusEvents.UiEvent.UI_INITIAL_DATA_NEEDED || uiEvent == BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED
				|| uiEvent == BusEvents.UiEvent.UI_DATA_SEARCH) {
			currentBundle = bundle;
		}
		super.dispatchUiEvent(uiEvent, bundle);
	}

	/**
	 * Bucket names have their colons replaced with dashes, and Category names are used as they
	 * are. For other collections the last path segment without its extension is used:
	 * "/photos/trip/beach.jpg" gives "beach". A null path gives an empty string.
	 */
	private String extractGroupName(Collection2 collection) {
		if (collection instanceof Bucket) {
			return ((Bucket) collection).getName().replaceAll(":", "-");
		} else if (collection instanceof Category) {
			return ((Category) collection).getName();
		} else if (collection.getPath() == null) {
			return "";
		}
		String result = removePathSeparators(collection.getPath());

		int index = result.lastIndexOf(".");
		result = result.substring(0, index == -1 ? result.length() : index);

		return result;
	}

	/**
	 * Reads the group name from the string argument in the launch extras. For PHOTO_ALBUM_PHOTOS
	 * the name is cut at the last underscore, so "/albums/Summer_12" gives "Summer". Date-taken
	 * names get dashes in place of colons, and every type other than albums is cut at the last
	 * dot.
	 */
	private String extractGroupName(Intent intent) {
		String name = "";
		if (intent != null && intent.getExtras().containsKey(getString(R.string.param_data_fragment_argument))) {
			int dataTypeIndex = intent.getExtras().getInt(getString(R.string.param_current_data_type));
			ContentListType dataType = dataTypeIndex != -1 ? ContentListType.values()[dataTypeIndex] : null;
			if (dataType == null) {
				return name;
			}
			Object data = getIntent().getExtras().get(getString(R.string.param_data_fragment_argument));
			if (!(data instanceof ContentArguments.StringArgument)) {
				return name;
			}
			name = removePathSeparators(((ContentArguments.StringArgument) data).getStringArgument());

			if (ContentListType.PHOTO_ALBUM_PHOTOS == dataType) {
				int index = name.lastIndexOf("_");
				name = name.substring(0, index == -1 ? name.length() : index);
				return name;
			}

			if (ContentListType.PHOTO_DATE_TAKEN_PHOTOS == dataType) {
				name = name.replaceAll(":", "-");
			}

			int index = name.lastIndexOf(".");
			name = name.substring(0, index == -1 ? name.length() : index);
		}
		return name;
	}

	/**
	 * Keeps the text after the last slash, up to the first '?'. For example, "a/b/c.jpg?x=1" gives
	 * "c.jpg". A path with no slash is returned unchanged.
	 */
	private String removePathSeparators(String path) {
		return path.replaceFirst(".*/([^/?]+).*", "$1");
	}

	/**
	 * Callers reach this only after playPhotoGroups has set currentGroups. The name is taken
	 * before the head is removed, and the removed group is then requested.
	 */
	private boolean loadNextGroup() {
		if (currentGroups.size() > 0) {
			lastLoadedGroupName = extractGroupName(currentGroups.get(0));
			isInGroupContext = true;
			loadPhotoGroup(currentGroups.remove(0), currentGroupsType);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The playlist is cleared only when the type changes or a clear is forced. Load info is always
	 * reset, so loadMore cannot continue the previous request.
	 */
	private void changeDataType(ContentListType newDataType, boolean forceClear) {
		if (currentDataType != newDataType.ordinal() || forceClear) {
			SlideShowContentLayout.clearPlayList();
		}
		currentLoadInfo = null;
		currentDataType = newDataType.ordinal();
	}

	private void changeDataType(ContentListType newDataType) {
		changeDataType(newDataType, false);
	}

	public boolean isLoadingData() {
		return isLoadingData;
	}

	/**
	 * Maps a group type to its photo list type and takes the sort order stored for the matching
	 * fragment. Other types dispatch nothing. The type change is not forced, so consecutive groups
	 * of one type add to the same playlist.
	 */
	private void loadPhotoGroup(Collection2 collection, ContentListType photoGroupsType) {
		ContentListType newDataType = null;
		SortOrder defaultSorting = null;
		switch (photoGroupsType) {
		case PHOTOS_ALBUMS:
			newDataType = ContentListType.PHOTO_ALBUM_PHOTOS;
			DataFragment<ImageFile> photosAlbums = new PhotoAlbumPhotosFragment();
			defaultSorting = ServiceLocator.get(AppPreferences.class).loadSortType(photosAlbums, photosAlbums
					.getDefaultSortType());
			break;
		case PHOTO_PLAYLISTS:
			newDataType = ContentListType.PHOTO_PLAYLISTS_PHOTOS;
			DataFragment<ImageFile> photoPlaylists = new PhotoPlaylistPhotosFragment();
			defaultSorting = ServiceLocator.get(AppPreferences.class).loadSortType(photoPlaylists,
					photoPlaylists.getDefaultSortType());
			break;
		case PHOTO_DATE_TAKEN:
			newDataType = ContentListType.PHOTO_DATE_TAKEN_PHOTOS;
			DataFragment<ImageFile> photosDateTaken = new PhotoDateTakenPhotosFragment();
			defaultSorting = ServiceLocator.get(AppPreferences.class).loadSortType(photosDateTaken,
					photosDateTaken.getDefaultSortType());
			break;
		}
		if (newDataType != null) {
			changeDataType(newDataType);
			ContentArguments.StringArgument arguments = new ContentArguments.StringArgument();
			arguments.stringArgument = collection.getKey();
			Bundle newArgs = new Bundle();
			newArgs.putInt(getString(R.string.param_current_data_type), currentDataType);
			newArgs.putSerializable(getString(R.string.param_data_fragment_argument), arguments);
			// Unlike the initial request in initData, group requests turn the cache off.
			newArgs.putBoolean(getString(R.string.param_force_enable_cache), false);
			if (defaultSorting != null) {
				newArgs.putInt(getString(R.string.param_current_sorting), defaultSorting.ordinal());
			}
			dispatchUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, newArgs);
		}
	}

	/**
	 * Marks the layout as paused and stops both its pause and resume timers.
	 */
	private void pauseSlideShow() {
		slideShowContentLayout.setActivityPausedState(true);
		slideShowContentLayout.stopPauseTimer();
		slideShowContentLayout.stopResumeTimer();
	}

	/**
	 * Event 89 carries a start flag that is true only once, while shouldStartShow is set. If the
	 * drawer is open or the context is mixed media, the show is paused instead.
	 */
	private void resumeSlideShow() {
		if (!isDrawerLayoutOpened && !isMixedMediaContext) {
			Bundle b = new Bundle();
			if (shouldStartShow && !isMixedMediaContext) {
				shouldStartShow = false;
				b.putBoolean(SlideshowOptionsFragment.KEY_START_SLIDE_SHOW, true);
			} else {
				b.putBoolean(SlideshowOptionsFragment.KEY_START_SLIDE_SHOW, false);
			}
			ServiceLocator.get(EventDispatcher.class).dispatchWithData(89, b);
		} else {
			pauseSlideShow();
		}
	}

	/**
	 * With the drawer open, the flag is set 100 ms later and the drawer is closed. onDrawerClosed
	 * then calls resumeSlideShow, which consumes the flag.
	 */
	public void startSlideShow() {
		hideControls(true);
		if (isDrawerLayoutOpened) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					shouldStartShow = true;
					mDrawerLayout.closeDrawer(mRightDrawer);
				}
			}, 100);
		} else {
			shouldStartShow = true;
			resumeSlideShow();
		}
	}

	public String getLastLoadedGroupName() {
		return lastLoadedGroupName;
	}

	/**
	 * Returns false in every case.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int msgIndex = msg.what;
		switch (msgIndex) {
		case 92:
			finish();
			break;
		case 97:
			Toast.makeText(this, R.string.generic_no_supported_items_found, Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}

	/**
	 * Keeps mPlaybackService for the Now Playing menu item and its data type.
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

	private MusicServiceConnector musicServiceConnection;

	/**
	 * The connect listener is added in onCreate and removed in onDestroy, together with the cast
	 * consumer added in onResume.
	 */
	private void registerCastListener() {
		connectSDKManager.addManagerListener(connectListener);
	}

	private void unRegisterCastListener() {
		videoCastManager.removeVideoCastConsumer(mCastConsumer);
		videoCastManager.decrementUiCounter();

		connectSDKManager.removeManagerListener(connectListener);
	}

	/**
	 * When a device becomes ready, casting mode starts and the current image is sent. A device
	 * disconnect ends casting mode. The other callbacks do nothing.
	 */
	ConnectSDKManagerListener connectListener = new ConnectSDKManagerListener() {

		@Override
		public void onDeviceDisconnected(ConnectableDevice connectableDevice) {
			stoppedCasting();
		}

		@Override
		public void onConnectionFailed(ConnectableDevice connectableDevice, ServiceCommandError error) {
		}

		@Override
		public void onPairingRequired(ConnectableDevice connectableDevice, DeviceService service, DeviceService.PairingType pairingType) {
		}

		@Override
		public void onDeviceReady(ConnectableDevice connectableDevice) {
			startedCasting();
			castCurrentImage();
		}

		@Override
		public void onCapabilityUpdated(ConnectableDevice connectableDevice, List<String> add, List<String> remove) {
		}

		@Override
		public void playerStateChanged(MediaControl.PlayStateStatus state) {
		}
	};

	/**
	 * When a cast application connects, the menu is refreshed and the current image is cast. A
	 * disconnect only refreshes the menu. Failures are logged, using the resource text when
	 * resourceId is positive.
	 */
	com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer mCastConsumer = new VideoCastConsumerImpl() {
		@Override
		public void onFailed(int resourceId, int statusCode) {
			String reason = "Not Available";
			if (resourceId > 0) {
				reason = getString(resourceId);
			}
			Log.e("TAG", "Action failed, reason:  " + reason + ", status code: " + statusCode);

		}

		@Override
		public void onConnectionSuspended(int cause) {
			Log.d("TAG", "onConnectionSuspended() was called with cause: " + cause);
		}

		@Override
		public void onConnectivityRecovered() {
		}

		@Override
		public void onCastAvailabilityChanged(boolean castPresent) {
		}

		@Override
		public void onApplicationConnected(com.google.android.gms.cast.ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
			invalidateOptionsMenu();
			castCurrentImage();
		}

		@Override
		public void onDisconnected() {
			invalidateOptionsMenu();
		}
	};

	/**
	 * Gives callers direct access to the content layout that holds the slideshow state.
	 */
	public SlideShowContentLayout getContentLayout() {
		return slideShowContentLayout;
	}

}
