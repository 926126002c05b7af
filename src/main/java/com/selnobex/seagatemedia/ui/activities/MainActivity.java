package com.selnobex.seagatemedia.ui.activities;

import android.os.Environment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.data.beans.json.PartitionInfo;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.ui.dialogs.AddManualIPDialog;
import com.selnobex.seagatemedia.ui.dialogs.FwAutomaticUpdateDialog;
import com.selnobex.seagatemedia.ui.dialogs.FwUpdateDialog;
import com.selnobex.seagatemedia.ui.dialogs.WifiOnInStandbyDialog;
import com.selnobex.seagatemedia.ui.fragments.AllDocumentsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllPhotosFragment;
import com.selnobex.seagatemedia.ui.fragments.AllSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.AllVideosFragment;
import com.selnobex.seagatemedia.ui.fragments.ConnectivityFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.DevicePartitionsFragment;
import com.selnobex.seagatemedia.ui.fragments.LocalContentFragment;
import com.selnobex.seagatemedia.ui.fragments.MenuFragment;
import com.selnobex.seagatemedia.ui.fragments.MomentsSectionsFragment;
import com.selnobex.seagatemedia.ui.fragments.NotificationsFragment;
import com.selnobex.seagatemedia.ui.fragments.RecentItemsFragment;
import com.selnobex.seagatemedia.ui.fragments.RemoteContentFragment;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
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
    private MainSection currentSection;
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (drawerView.getId() == R.id.left_drawer) {
                    dispatchUiEvent(BusEvents.UiEvent.UI_LEFT_DRAWER_OPENED, null);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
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
        Bundle args = new Bundle();
        if (partition != null) {
            args.putString(getString(R.string.param_selected_path_for_action), partition.getPartition());
        }
        Fragment fragment;
        switch (section) {
            case VIDEOS:
                fragment = new AllVideosFragment();
                break;
            case PHOTOS:
                fragment = new AllPhotosFragment();
                break;
            case MUSIC:
                fragment = new AllSongsFragment();
                break;
            case DOCUMENTS:
                fragment = new AllDocumentsFragment();
                break;
            case RECENTLY:
                fragment = new RecentItemsFragment();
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
            // The transfer alerts open the tasks screen on their tab (the TransferType codes).
            case DOWNLOADS:
            case UPLOADS:
            case FILE_OPERATIONS:
            case AUTO_UPLOADS:
                startActivity(new Intent(this, TasksActivity.class).putExtra("task_activity_tab",
                        java.util.Arrays.asList(NotificationType.DOWNLOADS, NotificationType.UPLOADS,
                                NotificationType.FILE_OPERATIONS, NotificationType.AUTO_UPLOADS)
                                .indexOf(notification.getType())));
                break;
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
                startActivity(new Intent(SettingsActivity.ACTION_APP_SETTINGS, null, this, SettingsActivity.class));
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
