package com.selnobex.seagatemedia.ui.activities;

import android.os.Environment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.MediaRouteActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.TransferBatchManager;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.ui.dialogs.AddManualIPDialog;
import com.selnobex.seagatemedia.ui.dialogs.FwAutomaticUpdateDialog;
import com.selnobex.seagatemedia.ui.dialogs.FwUpdateDialog;
import com.selnobex.seagatemedia.ui.dialogs.WifiOnInStandbyDialog;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.DocumentAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosDateTakenFragment;
import com.selnobex.seagatemedia.ui.fragments.PhotosPlaylistFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoAlbumsFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoGenresFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoHomeVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.VideoYearsFragment;
import com.selnobex.seagatemedia.ui.adapters.TwoLineSpinnerAdapter;
import com.selnobex.seagatemedia.ui.fragments.ConnectivityFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DevicePartitionsFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.fragments.MenuFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsSectionsFragment;
import com.selnobex.seagatemedia.ui.fragments.NotificationsFragment;
import com.selnobex.seagatemedia.ui.fragments.RecentItemsFragment;
import com.selnobex.seagatemedia.ui.enums.TitleStyle;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;
import com.selnobex.seagatemedia.uicommon.args.RemoteShareDetail;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.MediaCategory;
import com.selnobex.seagatemedia.uicommon.display.TransferType;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.SettingsPreferences;
import com.selnobex.seagatemedia.uicommon.BundleUtils;
import com.selnobex.seagatemedia.uicommon.args.Alert;
import com.selnobex.seagatemedia.uicommon.display.SearchScope;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.businesscommon.SecondaryStorageDetector;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.uicommon.display.MainSection;
import com.selnobex.seagatemedia.util.ServiceLocator;

import de.greenrobot.event.EventBus;

/**
 * The main screen: the chosen section's content between the menu drawer on the left and the
 * notifications drawer on the right. It takes the callbacks that only the main screen can take
 * (menu choice, notification click, manual IP, firmware and Wi-Fi standby dialogs, action mode,
 * music service) and the bus commands meant for it.
 */
public class MainActivity extends CommonActionActivity implements MenuFragment.MainMenuListener,
        NotificationsFragment.NotificationClickListener, AddManualIPDialog.Listener,
        FwUpdateDialog.FwUpdateListener, FwAutomaticUpdateDialog.PositiveButtonListener,
        WifiOnInStandbyDialog.OptionListener, DataFragment.ActionModeChangeListener,
        MusicPlaybackProvider {

    static final int REQUEST_GETTING_STARTED = 7000;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MenuFragment menuFragment;
    @RuntimeMarker
    private MainSection currentSection;
    /** The position of the shown view in the section's spinner. */
    @RuntimeMarker
    private Integer sectionView = 0;
    private MusicPlaybackService musicPlaybackService;

    private final ServiceListener2<MusicPlaybackService> musicListener = new ServiceListener2<MusicPlaybackService>() {
        @Override
        public void onServiceConnected(MusicPlaybackService service) {
            musicPlaybackService = service;
        }

        @Override
        public void onServiceDisconnected() {
            musicPlaybackService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the search screen: the marked fields (title, section) are back before the restored
        // fragments ask for them.
        BundleUtils.restoreAnnotatedFields(this, savedInstanceState, BaseActivity.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView.getId() == R.id.left_drawer) {
                    dispatchUiEvent(BusEvents.UiEvent.UI_LEFT_DRAWER_OPENED, null);
                } else if (drawerView.getId() == R.id.right_drawer) {
                    // the alerts list refreshes while its drawer is open: the stored alerts again
                    populateWithReceivedNotifications();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer_fragment);
        if (savedInstanceState == null) {
            showSection(MainSection.CONNECTION, null, getString(R.string.app_name));
        }
        ServiceLocator.<MusicServiceConnector>get(MusicServiceConnector.class)
                .addListener(musicListener, false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (currentSection != null) {
            setupSectionNavigation();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        ServiceLocator.<MusicServiceConnector>get(MusicServiceConnector.class)
                .removeListener(musicListener);
        super.onDestroy();
    }

    /** The menu of the shown list, made as the search screen makes it, with the settings entry. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.advanced_search_menu, menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (!SMApplication.isUnitTesting) {
            mCastButton = videoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
            mediaRouteProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
        }
        // Search opens the search screen rather than a search field in this bar.
        MenuItemCompat.setActionView(menu.findItem(R.id.action_search), (View) null);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!SMApplication.isUnitTesting) {
            // Phone content hides the cast button unless a cast session is already connected.
            boolean castShown = CastLaunchManager.canShowCastIcon() && (!(mDataFragment instanceof LocalContentFragment)
                    || CastLaunchManager.getInstance().isConnected());
            mCastButton.setEnabled(castShown);
            mCastButton.setVisible(castShown);
        }
        boolean content = !isConnectivityVisible && mDataFragment != null;
        menu.findItem(R.id.action_filter).setVisible(showAdditionalFiltersAction());
        menu.findItem(R.id.action_search).setVisible(content && !(mDataFragment instanceof LocalContentFragment)
                && isAPIAdvancedSearchCapable());
        menu.findItem(R.id.action_view_grid).setVisible(showGridViewAction());
        menu.findItem(R.id.action_view_list).setVisible(showListViewAction());
        menu.findItem(R.id.action_new_playlist).setVisible(showNewPlaylist());
        menu.findItem(R.id.action_new_slideshow).setVisible(showNewSlideshow());
        boolean reorder = showReorderPlaylist();
        menu.findItem(R.id.edit_playlist).setVisible(reorder && mDataFragment.isPlaylistReorderAvailable());
        menu.findItem(R.id.edit_slideshow).setVisible(reorder && mDataFragment.isSlideshowReorderAvailable());
        menu.findItem(R.id.action_sort).setVisible(showSortAction() || showSortActionSatellite());
        menu.findItem(R.id.action_refresh).setVisible(content);
        menu.findItem(R.id.action_select_item).setVisible(showActionModeAction());
        menu.findItem(R.id.action_new_folder).setVisible(!isConnectivityVisible && isNewFolderAvailable());
        menu.findItem(R.id.action_queue).setVisible(CastLaunchManager.getInstance().isConnected()
                && CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_search:
                // The shown list's search; a drive folder is searched in that folder.
                SearchActivity.show(this, ContentListType.toSearchType(mDataFragment.getDataType()),
                        mDataFragment instanceof RemoteContentFragment
                                ? ((RemoteContentFragment) mDataFragment).getCurrentUrl() : null, null);
                return true;
            case R.id.action_filter:
                FilterActivity.show(this, mDataFragment.getCurrentFilters(), mDataFragment.getDataType());
                return true;
            case R.id.action_settings:
                dispatchUiEvent(BusEvents.UiEvent.UI_SETTINGS_BTN_CLICKED, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    /** Whether the drawer at gravity (LEFT/START or RIGHT/END) is open. */
    public boolean isDrawerOpen(int gravity) {
        return drawerLayout != null && drawerLayout.isDrawerOpen(gravity);
    }

    /** Opens the menu drawer and, when a section is given, picks that section's entry. */
    public void openMenuDrawerAndClickItem(MainSection section) {
        drawerLayout.openDrawer(GravityCompat.START);
        if (section != null && menuFragment != null) {
            menuFragment.autoSelectMenu(section);
        }
    }

    public MainSection getCurrentSection() {
        return currentSection;
    }

    @Override
    public void onMenuSelected(MainSection item, PartitionInfo partition, String title, int menuItemIndex) {
        drawerLayout.closeDrawer(GravityCompat.START);
        showSection(item, partition, title);
    }

    private void showSection(MainSection section, PartitionInfo partition, String title) {
        currentSection = section;
        sectionView = 0;
        isConnectivityVisible = section == MainSection.CONNECTION;
        Bundle args = new Bundle();
        if (partition != null) {
            args.putString(getString(R.string.param_selected_path_for_action), partition.getPartition());
        }
        Fragment fragment;
        switch (section) {
            case VIDEOS:
            case PHOTOS:
            case MUSIC:
            case DOCUMENTS:
                fragment = newSectionView(section, 0);
                break;
            case RECENTLY:
                fragment = newSectionView(section, 0);
                // The drive lists its recent items by category: the section opens on the first, videos.
                ContentArguments.StringArgument videos = new ContentArguments.StringArgument();
                videos.stringArgument = MediaCategory.VIDEOS.name();
                fragment.getArguments().putSerializable(getString(R.string.param_data_fragment_argument), videos);
                break;
            case REMOTE_CONTENT:
                // The drive's data root, or the partition picked in the drawer.
                args.putSerializable(getString(R.string.param_data_fragment_argument),
                        RemoteContentFragment.resolveArgumentParams(
                                new ContentArguments.RemoteContentArguments(), null,
                                partition != null ? "/static/Data/" + partition.getPartition() : "/static/Data",
                                SearchScope.ALL, false, null, null, null));
                fragment = RemoteContentFragment.newInstance(args);
                break;
            case LOCAL_CONTENT:
            case SDCARD_CONTENT:
                // The phone's storage, or the SD card's.
                boolean sdCard = section == MainSection.SDCARD_CONTENT;
                args.putSerializable(getString(R.string.param_data_fragment_argument),
                        LocalContentFragment.resolveArgumentParams(new ContentArguments.LocalContentArguments(),
                                (sdCard ? SecondaryStorageDetector.getSecondaryStorageDirectory()
                                        : Environment.getExternalStorageDirectory()).getAbsolutePath(),
                                false, null, sdCard));
                fragment = LocalContentFragment.newInstance(args);
                break;
            case FILES_AND_FOLDERS:
                fragment = new DevicePartitionsFragment();
                break;
            case MOMENTS:
            case MOMENTS_DEBUG:
                fragment = new MomentsSectionsFragment();
                break;
            default:
                fragment = new ConnectivityFragment();
                break;
        }
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        setTitle(title);
        setContentFragment(fragment);
        setupSectionNavigation();
    }

    /** The view at the given position of a section's spinner (the first is the section's whole list). */
    private static Fragment newSectionView(MainSection section, int position) {
        switch (section) {
            case VIDEOS:
                return position == 1 ? new VideoAlbumsFragment() : position == 2 ? new VideoGenresFragment()
                        : position == 3 ? new VideoYearsFragment() : position == 4 ? new VideoHomeVideosFragment()
                        : new AllVideosFragment();
            case PHOTOS:
                return position == 1 ? new PhotoAlbumsFragment() : position == 2 ? new PhotosPlaylistFragment()
                        : position == 3 ? new PhotosDateTakenFragment() : new AllPhotosFragment();
            case MUSIC:
                return position == 1 ? new MusicAlbumsFragment() : position == 2 ? new MusicPlaylistsFragment()
                        : position == 3 ? new MusicArtistsFragment() : position == 4 ? new MusicGenreFragment()
                        : new AllSongsFragment();
            case DOCUMENTS:
                return position == 1 ? new DocumentAlbumsFragment() : new AllDocumentsFragment();
            default:
                return new RecentItemsFragment();
        }
    }

    /**
     * Gives a library section's root the two-line spinner of its views (as the playlist picker
     * builds it), a deeper level the navigation view, and other sections their plain title.
     */
    private void setupSectionNavigation() {
        getSupportFragmentManager().executePendingTransactions();
        String[] views;
        int name = R.string.menufrag_videos;
        switch (currentSection) {
            case VIDEOS:
                views = new String[] {getString(R.string.menu_all), getString(R.string.albums),
                        getString(R.string.tab_genres), getString(R.string.tab_years), getString(R.string.tab_home_videos)};
                break;
            case PHOTOS:
                name = R.string.menufrag_photos;
                views = new String[] {getString(R.string.menu_all), getString(R.string.albums),
                        getString(R.string.tab_slideshows), getString(R.string.tab_date_taken)};
                break;
            case MUSIC:
                name = R.string.menufrag_music;
                views = new String[] {getString(R.string.tab_songs), getString(R.string.albums),
                        getString(R.string.tab_playlists), getString(R.string.tab_artists), getString(R.string.tab_genres)};
                break;
            case DOCUMENTS:
                name = R.string.menufrag_documents;
                views = new String[] {getString(R.string.menu_all), getString(R.string.albums)};
                break;
            case RECENTLY:
                // The recent items of each media category.
                name = R.string.menufrag_recently;
                views = new String[] {getString(R.string.menu_videos),
                        getString(R.string.menu_photos), getString(R.string.menu_music), getString(R.string.menu_documents)};
                break;
            default:
                setActionBarMode(getActionBarNavigationMode(currentSection));
                return;
        }
        final MainSection section = currentSection;
        getSupportActionBar().setListNavigationCallbacks(new TwoLineSpinnerAdapter(this, getString(name), views),
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int position, long itemId) {
                        if (section != currentSection || position == sectionView) {
                            return true;
                        }
                        sectionView = position;
                        if (section == MainSection.RECENTLY && mDataFragment instanceof RecentItemsFragment) {
                            ((RecentItemsFragment) mDataFragment).showRecentByType(MediaCategory.values()[position]);
                        } else {
                            setContentFragment(newSectionView(section, position));
                        }
                        return true;
                    }
                });
        TitleStyle mode = getActionBarNavigationMode(currentSection);
        setActionBarMode(mode);
        // An older drive's firmware gives some sections a plain title: no spinner item to select.
        if (mode == TitleStyle.TWO_LINES_SPINNER) {
            getSupportActionBar().setSelectedNavigationItem(sectionView);
        }
    }

    @Override
    public void onNotificationClicked(Alert notification) {
        drawerLayout.closeDrawer(GravityCompat.END);
        switch (notification.getType()) {
            case GETTING_STARTED:
            case GETTING_STARTED_CHROMECAST:
            case GETTING_STARTED_AUTO_UPLOAD:
            case FEATURES_TOUR:
            case SETUP_CLOUDS:
            case SETUP_REMOTE_ACCESS:
            case DEVICE_SECURITY:
            case RATE_APP:
            case ONBOARDING_FILE_BROWSER_AND_SHARED_PRIVATE_FOLDER:
                startActivityForResult(GettingStartedActivity.getIntentByType(this, notification.getType(), true),
                        REQUEST_GETTING_STARTED);
                break;
            case FW_UPDATE_AVAILABLE:
                FwUpdateDialog.newInstance(this).show(getSupportFragmentManager(), FwUpdateDialog.class.getSimpleName());
                break;
            case WIFI_ON_STANDBY:
                WifiOnInStandbyDialog.show(this, this);
                break;
            case FW_UPDATE_READY:
                FwAutomaticUpdateDialog.newInstance(this).show(getSupportFragmentManager(), FwAutomaticUpdateDialog.TAG);
                break;
            case DOWNLOADS:
            case UPLOADS:
            case FILE_OPERATIONS:
            case AUTO_UPLOADS:
                // The transfers screen on the tab of the alert's kind.
                TransferType tab = notification.getType() == NotificationType.DOWNLOADS ? TransferType.DOWNLOAD
                        : notification.getType() == NotificationType.UPLOADS ? TransferType.UPLOAD
                        : notification.getType() == NotificationType.FILE_OPERATIONS ? TransferType.FILE_OPERATION
                        : TransferType.AUTO_UPLOAD;
                startActivity(new Intent(this, TasksActivity.class).putExtra("task_activity_tab", tab.getCode()));
                break;
            case FILE_BROWSER:
                SettingsPreferences.showFileBrowserDialog(this);
                break;
            case WEB_BOARD:
                SettingsPreferences.showUpdatePersonalCloudDialog(this);
                break;
            case NOW_PLAYING:
                NowPlayingActivity.show(this);
                break;
            case SDCARD_AVAILABLE:
                showSection(MainSection.SDCARD_CONTENT, null, getString(R.string.menufrag_on_sd_card));
                break;
            case REMOTE_SHARE_FILES_READY: {
                // The shared files are on the phone now: they go to the share chooser.
                TransferBatch batch = ServiceLocator.get(TransferBatchManager.class)
                        .getBatch(((RemoteShareDetail) notification.getDetails()).getBatchId());
                if (batch != null) {
                    DocumentLists<FileEntry> files = new DocumentLists<>();
                    files.setItems(batch.getAllFiles());
                    Bundle share = new Bundle();
                    share.putInt(getString(R.string.param_selected_action_for_items), ItemAction.SHARE_FILES.ordinal());
                    share.putSerializable(getString(R.string.param_selected_items_for_action), files);
                    dispatchUiEvent(BusEvents.UiEvent.UI_ITEMS_SELECTED, share);
                }
                break;
            }
            default:
                openMenuDrawerAndClickItem(null);
                drawerLayout.closeDrawer(GravityCompat.START);
                showSection(MainSection.CONNECTION, null, getString(R.string.app_name));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GETTING_STARTED) {
            return;
        }
        ServiceLocator.<BusinessManager>get(BusinessManager.class).notificationCenter.updateFeaturesTour();
        Bundle extras = new Bundle();
        switch (resultCode) {
            case GettingStartedActivity.RESULT_RATE_APP:
                extras.putBoolean(getString(R.string.param_rate_app_now), true);
                dispatchUiEvent(BusEvents.UiEvent.UI_RATE_BUTTON_CLICKED, extras);
                break;
            case GettingStartedActivity.RESULT_REPORT_PROBLEM:
                extras.putBoolean(getString(R.string.param_rate_app_now), false);
                dispatchUiEvent(BusEvents.UiEvent.UI_RATE_BUTTON_CLICKED, extras);
                dispatchUiEvent(BusEvents.UiEvent.UI_REPORT_A_PROBLEM_BTN_CLICKED, null);
                break;
            case GettingStartedActivity.RESULT_ENABLE_AUTO_UPLOAD:
                dispatchUiEvent(BusEvents.UiEvent.UI_AUTO_UPLOAD_ON, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirmedManualIp(String ip) {
        Bundle extras = new Bundle();
        extras.putString(getString(R.string.param_manual_ip), ip);
        dispatchUiEvent(BusEvents.UiEvent.UI_CHECK_MANUAL_IP_BTN_CLICKED, extras);
    }

    @Override
    public void onManualLanDeviceValidated(UPnPDevice device) {
        Bundle extras = new Bundle();
        extras.putSerializable(com.selnobex.seagatemedia.uicommon.args.Device2.class.getSimpleName(), device);
        dispatchUiEvent(BusEvents.UiEvent.UI_SERVER_SELECTED, extras);
    }

    @Override
    public void onFwUpdatePositiveButton(FirmwareManager.UpdateType updateType) {
        dispatchUiEvent(BusEvents.UiEvent.UI_FW_UPDATE_DIALOG_OK_CLICKED, null);
    }

    @Override
    public void onFwUpdatePositiveButton() {
        dispatchUiEvent(BusEvents.UiEvent.UI_FW_UPDATE_READY_DIALOG_OK_CLICKED, null);
    }

    @Override
    public void onOptionSelected(WifiOnInStandbyDialog.Option option) {
        switch (option) {
            case SETTINGS:
                dispatchUiEvent(BusEvents.UiEvent.UI_SETTINGS_BTN_CLICKED, null);
                break;
            case DISMISS:
                dispatchUiEvent(BusEvents.UiEvent.UI_WIFI_ON_STANDBY_REMOVE_NOTIFICATION, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionModeChanged(boolean isOn) {
        drawerLayout.setDrawerLockMode(isOn ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public MusicPlaybackService getMusicPlaybackService() {
        return musicPlaybackService;
    }

    /** The bus commands that only the main screen handles. */
    public void onEventMainThread(DocumentRequest request) {
        if (!(request.getModel() instanceof BusEvents.UiCommand)) {
            return;
        }
        switch ((BusEvents.UiCommand) request.getModel()) {
            case CMD_DISPLAY_SETTINGS:
                // The settings list, as the tour opens it, where each row's listener is set up.
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case CMD_CLOSE_CONNECTIVITY_DEPENDENT_ACTIVITIES:
                if (getTopFragment() instanceof DataFragment && currentSection != MainSection.LOCAL_CONTENT
                        && currentSection != MainSection.SDCARD_CONTENT) {
                    showSection(MainSection.CONNECTION, null, getString(R.string.app_name));
                }
                break;
            case CMD_STOP_MUSIC_PLAYER:
            case CMD_STOP_MUSIC_PLAYER_WITHOUT_CAST:
                if (musicPlaybackService != null) {
                    musicPlaybackService.stopAndUpdate(false, true);
                }
                break;
            case CMD_UPDATE_NAV_CONNECTIVITY:
                // The connectivity screen sends this on each status change to refresh the bar; showing the
                // section again would resume a new screen that sends it again, without end.
                supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
    }
}
