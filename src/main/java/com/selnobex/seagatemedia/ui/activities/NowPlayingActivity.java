/*
 * Drives the full-screen music player. It takes the bound playback service from the service
 * connector and mirrors it into the title, artist, album art with a blurred backdrop, transport
 * buttons, repeat and shuffle toggles and a seek bar that reschedules itself. Service and cast
 * events reach the UI either through listener callbacks or as numbered messages to one Handler,
 * whose handleMessage routes them to updateButtonsState and updateCurrentSong. Cast state from the
 * shared cast manager decides which controls, menu items and overlays show. A preference-backed
 * visualizer is started, hidden and released as playback, the right-hand song drawer and
 * microphone permission change.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.MediaRouteActionProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.selnobex.cache.callback.ImageLoadListener;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.business.service.ServiceListener2;
import com.selnobex.seagatemedia.business.service.TrackInfo;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities2.ActivityStack;
import com.selnobex.seagatemedia.ui.fragments.AllSongsNowPlaylingFragment;
import com.selnobex.seagatemedia.ui.playback.MusicPlaybackProvider;
import com.selnobex.seagatemedia.ui.views.CustomSeekBar;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteActionProvider;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.util.ThumbnailResources;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.virtualizer.fastsurface.CustomView;

import java.util.List;
import java.util.logging.Level;

/**
 * Implements Handler.Callback so one instance handles both its own seek-bar ticks and the
 * dispatcher's messages; MusicPlaybackProvider exposes the bound service through
 * getMusicPlaybackService.
 */
public class NowPlayingActivity extends BaseActivity
        implements Handler.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MusicPlaybackProvider {

    private static final String LOG_TAG = "NowPlayingActivity";

    /**
     * Repeat modes cycled by the repeat button in the order 0, 1, 2 and back to 0;
     * setRepeatButtonState maps each to an icon and content description.
     */
    public static final int STATE_LOOP_OFF = 0;
    public static final int STATE_LOOP_ON = 1;
    public static final int STATE_LOOP_ON_ONE = 2;

    /**
     * Static guard checked by show: while true, further show calls start nothing. It is set in
     * show, onStart, onResume and onPause, and cleared only in onDestroy or when message 77 closes
     * the player with no active queue.
     */
    private static boolean isStarted;
    private Handler uiHandler;
    /**
     * Copied from the right_drawer intent extra; decides whether the song drawer is built or
     * locked closed, whether the playlist menu item can show, and what enterForeground is passed.
     */
    @RuntimeMarker
    private boolean rightDrawerActive;
    /**
     * True while the user's finger is on the seek bar; handleMessage then skips the periodic
     * refresh so the thumb is not moved under the touch.
     */
    private boolean isSeekActivated;
    private TextView currentTime;
    private TextView totalTime;
    private CustomSeekBar timeProgressSeekBar;
    private ImageView albumCover;
    private TextView artistName;
    private TextView songName;
    private ImageButton nextButton;
    private ImageButton playPauseButton;
    private ImageButton previousButton;
    private ImageButton shuffleButton;
    private ImageButton repeatButton;
    private AppPreferences prefManager;
    private View emptyArea;
    /**
     * True when onCreate received saved state; onDrawerOpened then reuses the tagged song-list
     * fragment the fragment manager restored, if it still exists, instead of adding a new one.
     */
    private boolean wasRestored;
    /**
     * Obtained in onCreate; mServiceCosumer is added to it in onStart and removed in onStop.
     */
    private MusicServiceConnector musicServiceConnection;
    private DrawerLayout drawerLayout;
    private EventDispatcher messageManager;
    private AllSongsNowPlaylingFragment nowPlayingFragment;
    private ImageView transparentOverlay;
    /**
     * Cleared in onPause and set in onResume; updateTheSeekbar only schedules its next tick while
     * this is true, so the refresh chain stops while the activity is paused.
     */
    private boolean isDisplayed = true;
    /**
     * Repeat mode last shown on the button, 0 to 2; getRepeatButtonNextState advances it in place.
     */
    private int repeatButtonState;
    /**
     * Resource id of the icon last blurred into the background, letting applyBlur(int) skip repeat
     * work for the same icon; set to -1 once a downloaded cover is blurred instead.
     */
    private int lastImageRes;

    private MenuItem playlistButton;
    private ImageView albumCoverBackground;
    private ViewGroup castOverlay;
    private TextView textViewPlayingOn;
    private TextView textViewPlaybackControls;
    private MenuItem mCastButton;
    private MenuItem visualizerMenuItem;
    private CustomView mVisualizerView;
    private CoverCustomSetter customSetter;
    /**
     * True when the current stream URL does not start with http; it hides the cast button and
     * playlist item, and the drawer is locked closed at the same time.
     */
    private boolean mFlagLocalItem = false;
    private boolean operationOnVisualizerComplete = true;

    /**
     * A consumer for the service that deals with service events
     */
    private ServiceListener2<MusicPlaybackService> mServiceCosumer

            = new ServiceListener2<MusicPlaybackService>() {

        @Override
        public void onServiceConnected(MusicPlaybackService service) {
            // Every other method null-checks this reference before calling the service, so UI
            // actions stay inert until this point.
            mPlaybackService = service;

            // Restore the UI from the current state of the service
            updateUI();
        }

        @Override
        public void onServiceDisconnected() {
            // After this the UI keeps showing its last values; handlers that check for null stop
            // acting on the service.
            mPlaybackService = null;
        }
    };
    /**
     * Written only by mServiceCosumer; null until the connector delivers the service and again
     * after a disconnect.
     */
    private MusicPlaybackService mPlaybackService;

    /**
     * Chromecast event consumer, registered in onCreate and removed in onDestroy.
     */
    private VideoCastConsumerImpl chromecastConsumer = new VideoCastConsumerImpl() {
        @Override
        public void onDataMessageReceived(String message) {
            // Every data message from the receiver is logged; only messages containing the word
            // unsupported change anything.
            AppLogger.getInstance().logWithDetail(Level.WARNING, LOG_TAG, message);
            if (message.contains("unsupported")) {
                com.google.android.libraries.cast.companionlibrary.cast.MediaQueue castStatus =
                        CastLaunchManager.getInstance()
                                .getChromecastManager(getApplicationContext())
                                .getMediaQueue();
                // An existing queue with no items left means nothing else can play, so the user is
                // told, the player closes and the service is stopped. With items left, or when no
                // queue object is returned, only a skip notice is shown.
                if (castStatus != null && castStatus.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.unsupported_cast_item,
                            Toast.LENGTH_LONG).show();
                    NowPlayingActivity.this.finish();
                    mPlaybackService.stopAndUpdate(false, true);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.skip_unsupported_cast_item,
                            Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            // Each remote status change redraws buttons and track info, because updateCurrentSong
            // reads Chromecast track details back from the cast manager.
            updateUI();
        }
    };

    /**
     * ConnectSDK listener that hides or restores the seek bar as a device's capabilities become
     * known.
     */
    private ConnectSDKManagerListener connectListener = new ConnectSDKManagerListener() {

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Once a device is ready its capabilities can be checked, so an LG receiver without
            // start-and-end support gets its seek bar hidden here.
            disableSeekbarIfNotSupported();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // Undoes disableSeekbarIfNotSupported so local playback can seek again.
            timeProgressSeekBar.setEnabled(true);
            timeProgressSeekBar.setVisibility(View.VISIBLE);
        }

        // The remaining callbacks are required by the listener interface and do nothing in this
        // activity.
        @Override
        public void onCapabilityUpdated(ConnectableDevice device,
                                        List<String> addedCapabilities,
                                        List<String> removedCapabilities) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service,
                                      DeviceService.PairingType pairingType) {
        }

        @Override
        public void playerStateChanged(MediaControl.PlayStateStatus playstate) {
        }
    };

    /**
     * The empty fragment name fails the SONGS_ALL comparison in show(Context, String), so no
     * drawer extra is added.
     */
    public static void show(Context context) {
        show(context, "");
    }

    public static void show(Context context, int seekType) {
        // Maps a ContentListType ordinal to its name form: only the SONGS_ALL ordinal turns on the
        // right drawer, and any other value, including one out of range, opens without it.
        show(context, seekType == ContentListType.SONGS_ALL.ordinal()
                ? ContentListType.SONGS_ALL.toString()
                : "");
    }

    public static void show(Context context, String fragmentName) {
        // The phone-permission request preference is reset on every call, even when the player is
        // already started and no intent is sent.
        ServiceLocator.get(AppPreferences.class).setPhonePermissionForMusicRequestOnce(false);
        // isStarted is set before startActivity, so a second call arriving before onCreate runs
        // cannot launch another copy.
        if (!isStarted) {

            isStarted = true;
            Intent intent = new Intent(context, NowPlayingActivity.class);

            // fragmentName must not be null, since equals is called on it.
            if (fragmentName.equals(ContentListType.SONGS_ALL.toString())) {
                intent.putExtra("right_drawer", true);
            }

            context.startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with ActivityStack.removeActivity in onDestroy.
        ActivityStack.addActivity(this);

        // Window features must be requested before the content view is set, so the overlay action
        // bar request comes ahead of super.onCreate and setContentView; the bar's background is
        // then cleared so the layout shows through it.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // The Handler runs on the main thread with this activity as its callback; it carries
        // seek-bar ticks, dispatcher messages and the results posted back by the blur threads.
        uiHandler = new Handler(this);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setBackgroundDrawable(null);
        setContentView(R.layout.nowplaying_layout);
        wasRestored = savedInstanceState != null;

        prefManager = ServiceLocator.get(AppPreferences.class);

        // register the chromecast receiver
        // within the scope of the active activity
        if (connectSDKManager != null) {
            connectSDKManager.addManagerListener(connectListener);
        }
        // Both cast managers come from the base class and may be null here; the two listeners
        // added are removed again in onDestroy.
        if (videoCastManager != null) {
            videoCastManager.addVideoCastConsumer(chromecastConsumer);
        }

        PermissionManager permissionManager =
                ServiceLocator.get(PermissionManager.class);
        // Phone permission is mandatory: without it the permission flow starts and finish is
        // called, but the rest of onCreate still runs afterwards.
        if (!PermissionManager.isPhoneGranted()) {
            onMandatoryPermissionRequired(PermissionGroup.PHONE);
        } else {
            if (!PermissionManager.canUseMicrophone()) {
                if (ServiceLocator.get(AppPreferences.class)
                        .isPhonePermissionForMusicRequestOnce()) {
                    ServiceLocator.get(AppPreferences.class)
                            .setPhonePermissionForMusicRequestOnce(true);
                } else {
                    ServiceLocator.get(AppPreferences.class)
                            .setPhonePermissionForMusicRequestOnce(false);
                }
            }
        }

        // Shuffle and repeat buttons are looked up here, ahead of initUI, because setListeners
        // attaches to them right away.
        shuffleButton = (ImageButton) this.findViewById(R.id.button_shuffle);
        repeatButton = (ImageButton) this.findViewById(R.id.button_repeat);
        setListeners();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rightDrawerActive = getIntent() != null
                && getIntent().getBooleanExtra("right_drawer", false);
        // Must run before initUI and before any updateCurrentSong, since the drawer layout
        // reference it stores is used later for lock-mode changes and visualizer checks.
        rightDrawer(rightDrawerActive);

        initUI();

        messageManager = ServiceLocator.get(EventDispatcher.class);
        // The activity's handler subscribes to five dispatcher message ids; each is unregistered
        // in onDestroy, and handleMessage decides what each one does.
        messageManager.register(73, uiHandler);
        messageManager.register(77, uiHandler);
        messageManager.register(78, uiHandler);
        messageManager.register(79, uiHandler);
        messageManager.register(80, uiHandler);

        // Created once and reused for every cover load, so the cache always reports back to this
        // activity's views.
        customSetter = new CoverCustomSetter();

        musicServiceConnection = ServiceLocator.get(MusicServiceConnector.class);

        // Only acts if a service reference is already held; onResume makes the same call again.
        if (mPlaybackService != null) {
            mPlaybackService.enterForeground(rightDrawerActive);
        }

    }

    private void disableSeekbarIfNotSupported() {
        // Hides and disables the seek bar only for an LG receiver whose ConnectSDK manager lacks
        // start-and-end capability; other receivers leave the bar as it is, and nothing in this
        // method shows it again.
        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.LG
                && connectSDKManager != null
                && !connectSDKManager.hasStartAndEndCapability()) {
            timeProgressSeekBar.setEnabled(false);
            timeProgressSeekBar.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlaybackService != null) {
                    // Toggles shuffle by writing the opposite of hasQueue, the same value
                    // updateButtonsState uses to draw the shuffle icon, then redraws.
                    mPlaybackService.setShuffle(!mPlaybackService.hasQueue());
                    updateButtonsState();
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next mode is computed and stored even when no service is bound; the icon
                // then stays unchanged, because updateButtonsState only draws when a service
                // exists.
                int nextRepeatButtonState = getRepeatButtonNextState();

                if (mPlaybackService != null) {
                    // Maps each mode onto the two service flags: mode 0 clears both, mode 1 sets
                    // held only, mode 2 sets both; any other value falls back to clearing both.
                    switch (nextRepeatButtonState) {
                        case STATE_LOOP_OFF:
                            mPlaybackService.setHeld(false);
                            mPlaybackService.setLocked(false);
                            break;
                        case STATE_LOOP_ON:
                            mPlaybackService.setHeld(true);
                            mPlaybackService.setLocked(false);
                            break;
                        case STATE_LOOP_ON_ONE:
                            mPlaybackService.setLocked(true);
                            mPlaybackService.setHeld(true);
                            break;
                        default:
                            mPlaybackService.setHeld(false);
                            mPlaybackService.setLocked(false);
                            break;
                    }
                }
                updateButtonsState();
            }
        });
    } // setListeners

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_player_menu, menu);

        // Item references are kept for onPrepareOptionsMenu, onResume, updateCurrentSong and
        // handleMessage, which null-check them because they exist only once the menu is built.
        playlistButton = menu.findItem(R.id.action_playlist);
        visualizerMenuItem = menu.findItem(R.id.action_visualizer);

        // The media-route button is skipped under unit tests, so mCastButton stays null there;
        // onPrepareOptionsMenu guards its own use with the same flag.
        if (!SMApplication.isUnitTesting) {
            mCastButton = videoCastManager.addMediaRouterButton(menu,
                    R.id.media_route_menu_item);
            mediaRouteProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(
                    mCastButton);
        }
        if (isVisualizerActivated()) {
            menu.findItem(R.id.action_visualizer)
                    .setIcon(R.drawable.icon_eq_active);
        }

        updateButtonsState();

        return true;
    }

    private MediaRouteActionProvider mediaRouteProvider;

    @Override
    public CastRouteActionProvider getMediaRouteProvider() {
        // Returns the action provider of the cast menu item, cast to the app's provider type; the
        // item is only set after onCreateOptionsMenu has run outside unit tests.
        return (CastRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_queue);
        // The queue item is visible only while connected to a Chromecast receiver.
        item.setVisible((CastLaunchManager.getInstance().isConnected() &&
                CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.CHROMECAST));

        if (!SMApplication.isUnitTesting) {
            // Cast is offered only when the cast manager allows an icon and the current track is
            // not a local item.
            boolean castVisible = CastLaunchManager.canShowCastIcon()
                    && !mFlagLocalItem;
            mCastButton.setEnabled(castVisible);
            mCastButton.setVisible(castVisible);
            if (castVisible
                    && CastLaunchManager.getInstance().isConnected()) {
                // The icon refresh is posted rather than run inline, after 100 ms for an LG
                // receiver and with no delay otherwise, so it runs after this menu pass returns.
                uiHandler
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCastButtonIconIfConnected();
                                    }
                                },
                                CastLaunchManager.getInstance()
                                        .getCastingDevice() ==
                                        ReceiverType.LG ? 100 : 0);
            }
        }

        if (playlistButton != null) {
            // The playlist item shows only when the drawer was requested and the track is remote,
            // matching the lock mode updateCurrentSong sets on the drawer.
            playlistButton.setVisible(rightDrawerActive && !mFlagLocalItem);
        }
        if (visualizerMenuItem != null) {
            // The visualizer toggle is hidden whenever a cast connection exists.
            visualizerMenuItem.setVisible(!CastLaunchManager.getInstance().isConnected());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case (R.id.action_playlist):
                if (drawerLayout != null) {
                    // Toggles the song drawer; closing schedules the visualizer's release and
                    // opening hides it while the list covers the screen.
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        if (isVisualizerActivated()) {
                            mVisualizerView.scheduleRelease();
                        }
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        if (isVisualizerActivated()) {
                            mVisualizerView.hideVisualizer();
                        }
                    }
                }
                return true;
            case R.id.action_queue:
                CastLaunchManager.getInstance().launchControllerForQueue(this);
                return true;
            case R.id.action_visualizer:
                // With microphone access, the toggle runs 500 ms later on the UI handler and reads
                // the visualizer preference at that moment to choose a direction.
                if (PermissionManager.canUseMicrophone()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (visualizerMenuItem != null) {
                                // Turning off hides, releases and tears down the surface, then
                                // clears the preference and the stored microphone-request flag so
                                // onResume does not switch it back on.
                                if (isVisualizerActivated()) {
                                    visualizerMenuItem.setIcon(R.drawable.icon_eq);
                                    mVisualizerView.hideVisualizer();
                                    mVisualizerView.releaseVisualizer();
                                    mVisualizerView.surfaceDestroyed(null);
                                    prefManager.setVisualizerEnabled(false);
                                    PreferenceStore mStore = ServiceLocator.get(PreferenceStore.class);
                                    mStore.putBoolean("key_microphone_permission_requested", false);
                                } else {
                                    visualizerMenuItem.setIcon(R.drawable.icon_eq_active);
                                    mVisualizerView.setVisibility(View.VISIBLE);
                                    mVisualizerView.surfaceCreated((SurfaceHolder) null);
                                    prefManager.setVisualizerEnabled(true);
                                    PreferenceStore mStore = ServiceLocator.get(PreferenceStore.class);
                                    mStore.putBoolean("key_microphone_permission_requested", true);
                                }
                            }
                        }
                    }, 500);

                } else {
                    // Without microphone access the visualizer is switched off and the permission
                    // is requested, anchored to the empty-area view; the stored request flag set
                    // below lets onResume turn the visualizer on once the grant comes back.
                    if (prefManager != null) {
                        prefManager.setVisualizerEnabled(false);
                    }
                    PermissionManager pm =
                            ServiceLocator.get(PermissionManager.class);
                    pm.requestPermissions(this,
                            PermissionGroup.getMicrophoneOnly(), emptyArea);
                    ServiceLocator.get(AppPreferences.class)
                            .setPhonePermissionForMusicRequestOnce(true);
                    // requested microphone only from the music player menu
                    PreferenceStore mStore = ServiceLocator.get(PreferenceStore.class);
                    mStore.putBoolean("key_microphone_permission_requested", true);
                }
                return true;
            default:
                return false;
        }

    }

    /**
     * Build and configure the right drawer (all songs list)
     */
    private void rightDrawer(boolean active) {
        // The drawer layout is looked up in both branches, because updateCurrentSong and the menu
        // code read it later whether or not the drawer is active.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (active) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_right, GravityCompat.END);

            // The toggle, created with 0 for both description resources, serves only as a drawer
            // listener that keeps the visualizer out of sight while the drawer moves or is open.
            drawerLayout.setDrawerListener(new ActionBarDrawerToggle(this,
                    drawerLayout, 0, 0) {

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    if (isVisualizerActivated()) {
                        mVisualizerView.stopCapturing();
                    }
                }

                @Override
                public void onDrawerSlide(View drawerView,
                                          float slideOffset) {
                    if (isVisualizerActivated()) {
                        // Any non-zero offset means the drawer is at least partly out, so the
                        // visualizer hides; back at zero it is scheduled for release.
                        if (slideOffset != 0) {
                            mVisualizerView.hideVisualizer();
                        } else {
                            mVisualizerView.scheduleRelease();
                        }
                    }
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    // A new fragment replaces the drawer content on each open unless the activity
                    // was restored and the tagged fragment still exists; commitAllowingStateLoss
                    // lets the commit go through even after state has been saved.
                    if (!wasRestored || getSupportFragmentManager()
                            .findFragmentByTag(AllSongsNowPlaylingFragment.TAG) == null) {
                        nowPlayingFragment = new AllSongsNowPlaylingFragment();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.right_drawer_content, nowPlayingFragment,
                                        AllSongsNowPlaylingFragment.TAG)
                                .commitAllowingStateLoss();
                    } else {
                        nowPlayingFragment = (AllSongsNowPlaylingFragment)
                                getSupportFragmentManager().findFragmentByTag(AllSongsNowPlaylingFragment.TAG);
                    }
                    if (isVisualizerActivated()) {
                        mVisualizerView.hideVisualizer();
                    }
                }

            });

        } else {
            // Keep the right drawer locked closed
            if (drawerLayout != null) {
                // Locking only the right gravity leaves any other drawer in the layout usable.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                        Gravity.RIGHT);
            }
        }
    }

    private void initUI() {

        setTitle(getResources().getString(R.string.now_playing));
        setTitleColor(Color.WHITE);
        currentTime = (TextView) this.findViewById(R.id.currentTime);
        totalTime = (TextView) this.findViewById(R.id.totalTime);
        timeProgressSeekBar = (CustomSeekBar) this
                .findViewById(R.id.progressSeekBar);
        if (timeProgressSeekBar != null) {
            timeProgressSeekBar.setOnSeekBarChangeListener(this);
        }

        albumCover = (ImageView) this.findViewById(R.id.albumCover);
        albumCoverBackground = (ImageView) this
                .findViewById(R.id.albumCoverBackground);
        artistName = (TextView) this.findViewById(R.id.artistName);
        songName = (TextView) this.findViewById(R.id.songName);
        previousButton = (ImageButton) this.findViewById(R.id.previousButton);
        playPauseButton = (ImageButton) this
                .findViewById(R.id.playPauseButton);
        nextButton = (ImageButton) this.findViewById(R.id.nextButton);
        emptyArea = this.findViewById(R.id.emptySpace);
        // This activity is the click listener for the three transport buttons; onClick dispatches
        // on the view id.
        previousButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        transparentOverlay = (ImageView) this
                .findViewById(R.id.transparentOverlay);
        castOverlay = (ViewGroup) this.findViewById(R.id.castOverlay);
        textViewPlayingOn = (TextView) this
                .findViewById(R.id.textViewPlayingOn);
        textViewPlaybackControls = (TextView) this
                .findViewById(R.id.textViewPlaybackControls);

        // The visualizer surface is driven by hand from this activity, with surfaceCreated and
        // surfaceDestroyed called with a null holder.
        mVisualizerView = (CustomView) this.findViewById(R.id.visualizerView);

    }

    /**
     * In here we will get the latest information of the current service
     */
    private void setupUI() {
        updateUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        isStarted = true;

        // The listener is added on each start and removed on each stop, so the service reference
        // arrives through onServiceConnected while the player is visible.
        musicServiceConnection.addListener(mServiceCosumer, true);
        setupUI();
        // A visualizer that stayed enabled is restarted here, because onStop tears it down.
        if (isVisualizerActivated()) {
            mVisualizerView.surfaceCreated((SurfaceHolder) null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the addListener in onStart; the visualizer is fully torn down because onStart
        // rebuilds it.
        musicServiceConnection.removeListener(mServiceCosumer);
        if (isVisualizerActivated()) {
            mVisualizerView.hideVisualizer();
            mVisualizerView.releaseVisualizer();
            mVisualizerView.surfaceDestroyed(null);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static guard lets the next show call launch a fresh player.
        isStarted = false;
        ActivityStack.removeActivity(this);

        super.onDestroy();

        messageManager.unregister(73, uiHandler);
        messageManager.unregister(77, uiHandler);
        messageManager.unregister(78, uiHandler);
        messageManager.unregister(79, uiHandler);
        messageManager.unregister(80, uiHandler);

        videoCastManager.removeVideoCastConsumer(chromecastConsumer);
        connectSDKManager.removeManagerListener(connectListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only for an LG receiver are the volume keys taken over: each press passes 0.02 up or
        // down to the ConnectSDK manager and the event is consumed. Other keys, and all keys for
        // other receivers, fall through to the default handling.
        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.LG) {
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                onVolumeChange(.02f);
                return true;
            } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                onVolumeChange(-.02f);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onVolumeChange(float value) {
        CastLaunchManager.getInstance().getConnectSDKManager(this).setVolume(value);
    }


    /**
     * Combined refresh, used when the service connects, from onStart through setupUI, and on each
     * remote player status update.
     */
    private void updateUI() {
        updateButtonsState();
        updateCurrentSong();
    }

    @Override
    public void onPause() {

        super.onPause();
        // isStarted stays true while paused so show does not stack a second player; clearing
        // isDisplayed stops the seek-bar tick chain.
        isStarted = true;
        isDisplayed = false;
    }

    private void onMandatoryPermissionRequired(PermissionGroup permissionGroup) {
        // Starts the permission prompt and closes the player; callers keep running after this
        // returns.
        ServiceLocator.<PermissionManager>get(PermissionManager.class).shouldAskForPermission(this, permissionGroup);
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        isStarted = true;

        // Reapplied on every resume, since the casting device may have changed while the player
        // was in the background.
        disableSeekbarIfNotSupported();
        isDisplayed = true;

        if (prefManager == null) {
            prefManager = ServiceLocator.get(AppPreferences.class);
        }
        if (!PermissionManager.isPhoneGranted()) {
            onMandatoryPermissionRequired(PermissionGroup.PHONE);
        }
        // Restarts the tick chain that onPause halted through isDisplayed.
        updateTheSeekbar();

        if (mPlaybackService != null) {
            mPlaybackService.enterForeground(rightDrawerActive);
        }

        PreferenceStore mStore = ServiceLocator.get(PreferenceStore.class);
        boolean requestMicPermission = mStore.getBooleanWithDefault(
                "key_microphone_permission_requested", false);

        // The stored flag survives the trip to the permission screen. If the menu exists and the
        // grant has arrived, the visualizer is switched on and its icon updated. The flag is not
        // cleared here, so the same step repeats on later resumes until the visualizer is turned
        // off from the menu.
        if (requestMicPermission && visualizerMenuItem != null) {
            ServiceLocator.get(PermissionManager.class).refreshMicrophone();
            if (PermissionManager.isMicrophoneGranted()) {
                mVisualizerView.setVisibility(View.VISIBLE);
                mVisualizerView.surfaceCreated((SurfaceHolder) null);
                prefManager.setVisualizerEnabled(true);
                visualizerMenuItem.setIcon(R.drawable.icon_eq_active);
            }
        }
    }

    private void updateTheSeekbar() {
        // Redraws the bar, then queues message 72 to this handler, which calls back here, forming
        // a self-repeating refresh.
        updateSeekBarIfEnabled();

        if (isDisplayed) {
            // Example: at position 2350 ms, 2350 % 900 is 550, so the next tick fires 350 ms later
            // at about 2700 ms; with no service the delay is a flat 900 ms.
            Message message = uiHandler.obtainMessage();
            message.what = 72;
            // schedule the next update on the next 900 ms boundary of the position
            uiHandler.sendMessageDelayed(message,
                    900 - (mPlaybackService != null
                            ? mPlaybackService.getCurrentPosition() % 900
                            : 0));
        }
    }

    private void updateButtonsState() {
        if (mPlaybackService != null) {
            // Previous and next are enabled from different sets of service checks; with shuffle
            // on, both stay enabled.
            previousButton.setEnabled(mPlaybackService.hasShuffle()
                    || mPlaybackService.hasNextTrack()
                    || mPlaybackService.canSkipForwardCast());
            nextButton.setEnabled(mPlaybackService.hasShuffle()
                    || mPlaybackService.hasPendingLoad()
                    || mPlaybackService.hasLoadedItems()
                    || mPlaybackService.canSkipBackCast());

            boolean pauseButton = false;
            if (mPlaybackService != null && mPlaybackService.isPlaying()) {
                pauseButton = true;
            }
            // Level 0 of the button's drawable is shown while playing, level 1 otherwise.
            playPauseButton.setImageLevel(pauseButton ? 0 : 1);

            if (mPlaybackService != null) {
                // The displayed repeat mode is derived from isStopped and isLocked: stopped and
                // unlocked gives 1, stopped and locked gives 2, anything not stopped gives 0.
                int repeatFlag = STATE_LOOP_OFF;
                if (mPlaybackService.isStopped() && !mPlaybackService.isLocked()) {
                    repeatFlag = STATE_LOOP_ON;
                } else if (mPlaybackService.isStopped()
                        && mPlaybackService.isLocked()) {
                    repeatFlag = STATE_LOOP_ON_ONE;
                }
                setRepeatButtonState(repeatFlag);
            }

            setShuffleButtonState(mPlaybackService.hasQueue());
            // Visibility is applied last and depends only on the cast connection and receiver
            // type, not on the service.
            handleShuffleRepeatButtons();
        }

    }

    private void handleShuffleRepeatButtons() {
        // Chromecast hides both buttons, any other known receiver keeps shuffle but hides repeat,
        // and no connection shows both; a connection whose receiver type is NONE leaves visibility
        // as it was.
        if (CastLaunchManager.getInstance().isConnected()) {
            ReceiverType type = CastLaunchManager.getInstance().getCastingDevice();
            if (type == ReceiverType.CHROMECAST) {
                setShuffleRepeatVisibility(false, false);
            } else if (type != ReceiverType.NONE) {
                setShuffleRepeatVisibility(true, false);
            }
        } else {
            setShuffleRepeatVisibility(true, true);
        }
    }

    private void setShuffleRepeatVisibility(boolean shuffle, boolean repeat) {
        if (shuffleButton != null) {
            // INVISIBLE rather than GONE keeps the space the buttons occupy in the layout.
            shuffleButton.setVisibility(shuffle ? View.VISIBLE : View.INVISIBLE);
        }
        if (repeatButton != null) {
            repeatButton.setVisibility(repeat ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setRepeatButtonState(int state) {

        if (repeatButton != null) {

            // These defaults cover mode 0 and any unknown value: the inactive icon with the
            // repeat_off description.
            String cd = "repeat_off";
            int res = R.drawable.icon_repeat_all;
            switch (state) {
                case STATE_LOOP_OFF:
                    break;
                case STATE_LOOP_ON:
                    res = R.drawable.icon_repeat_all_active;
                    cd = "repeat_all";
                    break;
                case STATE_LOOP_ON_ONE:
                    res = R.drawable.icon_repeat_one_active;
                    cd = "repeat_one";
                    break;
            }
            // The stored mode is what getRepeatButtonNextState advances from, so a click cycles
            // onward from what the button last showed.
            repeatButtonState = state;
            repeatButton.setImageResource(res);
            repeatButton.setContentDescription(cd);
        }

    }

    public int getRepeatButtonNextState() {
        // Pre-increments the stored mode and wraps past 2: from 2 it becomes 3, which exceeds
        // STATE_LOOP_ON_ONE, so 0 is stored and returned. It changes state, so call it once per
        // click.
        if (++repeatButtonState > STATE_LOOP_ON_ONE) {
            repeatButtonState = STATE_LOOP_OFF;
        }
        return repeatButtonState;
    }

    private void setShuffleButtonState(boolean enabled) {

        if (shuffleButton != null) {
            // The active icon and shuffle_on description are shown when the service reports a
            // queue.
            int res = enabled ? R.drawable.icon_shuffle_active
                    : R.drawable.icon_shuffle;
            shuffleButton.setImageResource(res);
            shuffleButton.setContentDescription(enabled ? "shuffle_on"
                    : "shuffle_off");
        }

    }

    private void updateSeekBarIfEnabled() {
        // A disabled seek bar, such as one hidden for an LG receiver, is left untouched.
        if (timeProgressSeekBar.isEnabled()) {
            int duration = 0;
            int position = 0;

            if (mPlaybackService != null) {
                duration = mPlaybackService.getDuration();
            }
            if (mPlaybackService != null) {
                position = mPlaybackService.getCurrentPosition();
            }

            // Max is set only for a positive duration, so an unknown length keeps the previous
            // max.
            if (mPlaybackService != null && duration > 0) {
                timeProgressSeekBar.setMax(duration);
            }
            // Positive positions draw normal progress. Otherwise the value decides: -2 hides the
            // bar, -3 or below fills it to the duration, and 0, -1 or no service show it
            // indeterminate at zero.
            if (mPlaybackService != null && position > 0) {
                timeProgressSeekBar.setIndeterminate(false);
                timeProgressSeekBar.setVisibility(View.VISIBLE);
                timeProgressSeekBar.setProgress(position);
                timeProgressSeekBar.invalidate();
            } else {
                if (position == -2) {
                    // hide the seek bar
                    timeProgressSeekBar.setIndeterminate(false);
                    timeProgressSeekBar.setVisibility(View.INVISIBLE);
                    timeProgressSeekBar.invalidate();
                } else if (position <= -3) {
                    // show the seek bar as complete
                    timeProgressSeekBar.setProgress(duration);
                    timeProgressSeekBar.setIndeterminate(false);
                    timeProgressSeekBar.setVisibility(View.VISIBLE);
                    timeProgressSeekBar.invalidate();
                } else {
                    timeProgressSeekBar.setProgress(0);
                    timeProgressSeekBar.setIndeterminate(true);
                    timeProgressSeekBar.setVisibility(View.VISIBLE);
                    timeProgressSeekBar.invalidate();
                }
            }
        }
    }

    private void updateCurrentSong() {
        if (mPlaybackService != null) {
            // Remote playback shows the cast overlay with the device name and hides the local
            // overlay and empty area; if the device cannot seek, the time labels hide and a
            // no-controls message naming the device takes their place.
            if (mPlaybackService.isConnectedToDevice()) {
                textViewPlayingOn.setText(getString(
                        R.string.ccl_casting_to_device,
                        mPlaybackService.getDeviceName()));

                Resources res = getResources();
                if (!mPlaybackService.canSeek()) {
                    textViewPlaybackControls
                            .setText(String.format(res.getString(R.string.no_playback_controls),
                                    mPlaybackService.getDeviceName()));
                    textViewPlaybackControls.setVisibility(View.VISIBLE);
                    currentTime.setVisibility(View.INVISIBLE);
                    totalTime.setVisibility(View.INVISIBLE);
                } else {
                    textViewPlaybackControls.setVisibility(View.GONE);
                    currentTime.setVisibility(View.VISIBLE);
                    totalTime.setVisibility(View.VISIBLE);
                }

                castOverlay.setVisibility(View.VISIBLE);
                transparentOverlay.setVisibility(View.GONE);
                emptyArea.setVisibility(View.INVISIBLE);
                // While casting the visualizer view is always hidden; an enabled visualizer keeps
                // its active menu icon and any running capture is scheduled for release.
                if (isVisualizerActivated()) {
                    if (visualizerMenuItem != null) {
                        visualizerMenuItem.setIcon(R.drawable.icon_eq_active);
                    }
                    if (mVisualizerView.isCapturing()) {
                        mVisualizerView.scheduleRelease();
                    }
                } else {
                    if (visualizerMenuItem != null) {
                        visualizerMenuItem.setIcon(R.drawable.icon_eq);
                    }
                }
                mVisualizerView.setVisibility(View.INVISIBLE);

            } else {
                // For local playback the visualizer is scheduled for release unless the song
                // drawer is open; onProgressChanged starts it again once progress moves.
                if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mVisualizerView.scheduleRelease();
                }

                castOverlay.setVisibility(View.GONE);
                transparentOverlay.setVisibility(View.VISIBLE);
                textViewPlaybackControls.setVisibility(View.GONE);
                currentTime.setVisibility(View.VISIBLE);
                totalTime.setVisibility(View.VISIBLE);
                emptyArea.setVisibility(View.VISIBLE);
            }

            TrackInfo trackInfo = new TrackInfo();
            // For a Chromecast receiver the track details come from the receiver's media metadata,
            // falling back to the service when the receiver reports none. Any exception is logged
            // and keeps what was filled in so far: an empty image list makes get(0) throw after
            // title, artist and album are set, leaving artwork and stream URL unset.
            if (CastLaunchManager.getInstance().getCastingDevice() ==
                    ReceiverType.CHROMECAST) {
                try {
                    MediaInfo mediaInfo = videoCastManager.getRemoteMediaInformation();
                    if (mediaInfo != null) {
                        MediaMetadata metaData = mediaInfo.getMetadata();
                        trackInfo.setArtist(metaData
                                .getString("com.google.android.gms.cast.metadata.SUBTITLE"));
                        trackInfo.setTitle(metaData
                                .getString("com.google.android.gms.cast.metadata.TITLE"));
                        trackInfo.setAlbum(metaData
                                .getString("com.google.android.gms.cast.metadata.STUDIO"));
                        trackInfo.setArtworkUrl(metaData.getImages()
                                .get(0).getUrl()
                                .toString());
                        trackInfo.setStreamUrl(videoCastManager.getRemoteMediaInformation().getContentId());

                    } else {
                        trackInfo = mPlaybackService
                                .getCurrentTrackInfo();
                    }
                } catch (Exception e) {
                    AppLogger.getInstance().logWithThrowable(Level.WARNING, LOG_TAG, e);
                }

                // Runs after the metadata read whether or not it failed; mPlaybackService is known
                // non-null inside the outer check.
                mPlaybackService.syncCastStatus();

            } // getCastingDevice
            else {
                trackInfo = mPlaybackService.getCurrentTrackInfo();
            }

            songName.setText(trackInfo.getTitle());
            artistName.setText(trackInfo.getArtist());

            // The fallback icon is chosen from the stream URL's file extension, as for a list
            // entry in the all-songs view.
            int localId = ThumbnailResources.getItemIcon(MediaUtils2.getFileExtension(
                    trackInfo.getStreamUrl()),
                    ViewMode.LIST,
                    ContentListType.SONGS_ALL);
            // Remote artwork shows the fallback icon at once, then the cache loads the thumbnail
            // into the cover view and CoverCustomSetter also blurs it into the background. Any
            // other artwork clears the cover and blurs the fallback icon instead.
            if (!TextUtils.isEmpty(trackInfo.getArtworkUrl()) &&
                    trackInfo.getArtworkUrl().startsWith("http")) {
                int icon = localId;

                Drawable cannedAlbumDrawable =
                        ContextCompat.getDrawable(
                                getBaseContext(), icon);
                albumCover.setImageDrawable(cannedAlbumDrawable);

                String localAlbumPath =
                        ThumbnailResources.getThumbnailPath(
                                trackInfo.getArtworkUrl());
                ConnectorImageCache imageCache = ServiceLocator.get(
                        ConnectorImageCache.class);
                imageCache.loadImage(localAlbumPath, albumCover, customSetter, false);
            } else {
                albumCover.setImageBitmap(null);
                applyBlur(localId);
            }

            // The stream URL's scheme decides local versus remote: http unlocks the drawers when
            // the song drawer is in use, anything else locks them closed. The options menu is then
            // rebuilt so the cast and playlist items follow mFlagLocalItem. An empty URL changes
            // neither the flag nor the menu.
            if (!TextUtils.isEmpty(trackInfo.getStreamUrl())) {
                if (trackInfo.getStreamUrl().startsWith("http")) {
                    if (drawerLayout != null && rightDrawerActive) {
                        drawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    mFlagLocalItem = false;

                } else {
                    if (drawerLayout != null) {
                        drawerLayout.setDrawerLockMode(
                                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    }
                    mFlagLocalItem = true;
                }
                invalidateOptionsMenu();
            }
        } // if playbackService

    }

    @Override
    public void onClick(View v) {
        // Transport clicks are ignored until a service is bound.
        if (mPlaybackService != null) {
            switch (v.getId()) {
                case R.id.previousButton:
                    mPlaybackService.skipPrevious(true);
                    break;
                case R.id.playPauseButton:
                    mPlaybackService.togglePlayPause();
                    break;
                case R.id.nextButton:
                    mPlaybackService.skipNext(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.progressSeekBar:
                // Progress updates double as the visualizer's start trigger: once playback is
                // local, playing and past zero, an enabled but idle visualizer attaches to the
                // service's audio session and is shown unless the drawer is open.
                if (progress > 0
                        && mPlaybackService != null
                        && mPlaybackService.isPlaying()) {
                    if (isVisualizerActivated() && !mVisualizerView.isCapturing()) {
                        if (!mPlaybackService.isConnectedToDevice()) {
                            mVisualizerView.startVisualizer(mPlaybackService.getAudioSessionId());
                            if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                mVisualizerView.showVisualizer();
                            }
                        }
                    }
                }

                // Labels are refreshed on every progress change, whether from the user or from
                // code, using the bar's own max as the total.
                currentTime.setText(MediaUtils2.formatDuration(progress));
                totalTime.setText(MediaUtils2.formatDuration(seekBar.getMax()));
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeekActivated = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        isSeekActivated = false;

        switch (seekBar.getId()) {

            case R.id.progressSeekBar:
                if (mPlaybackService == null) {
                    return;
                }

                // Releasing at or past the end does nothing more. Below it, the seek is sent when
                // playing locally, to a Chromecast, or to a ConnectSDK device with seek
                // capability; && binds tighter than ||, so the null check guards only the
                // capability call. Either way the bar keeps the released position and the tick
                // chain restarts, since handleMessage let it lapse while dragging.
                if (seekBar.getProgress() < mPlaybackService.getDuration()) {
                    if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.NONE
                            || CastLaunchManager
                            .getInstance().getCastingDevice() == ReceiverType.CHROMECAST
                            || connectSDKManager != null
                            && connectSDKManager.hasSeekCapability()) {
                        mPlaybackService.seekTo(seekBar.getProgress());
                    }
                    timeProgressSeekBar.setProgress(seekBar
                            .getProgress());
                    updateTheSeekbar();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean handleMessage(Message message) {

        switch (message.what) {

            // Seek-bar tick queued by updateTheSeekbar; while the user drags, the chain lapses and
            // onStopTrackingTouch restarts it.
            case 72:
                if (!isSeekActivated) {
                    updateTheSeekbar();
                }
                break;

            // Dispatcher messages: 73 refreshes buttons and track info; 77 refreshes buttons and
            // the visualizer icon and closes the player when no active queue remains; 78 shows an
            // unsupported-items notice and closes; 80 closes; other ids do nothing.
            case 73:
                updateButtonsState();
                updateCurrentSong();
                break;
            case 77:
                updateButtonsState();
                if (isVisualizerActivated()) {
                    if (visualizerMenuItem != null) {
                        visualizerMenuItem.setIcon(R.drawable.icon_eq_active);
                    }
                    if (mVisualizerView.isCapturing()) {
                        mVisualizerView.scheduleRelease();
                    }

                } else {
                    if (visualizerMenuItem != null) {
                        visualizerMenuItem.setIcon(R.drawable.icon_eq);
                    }
                }
                // Close the player when no queue is left
                if (mPlaybackService != null
                        && !mPlaybackService.hasActiveQueue()) {
                    // Clearing the guard here lets show start a new player right away, before
                    // onDestroy runs.
                    isStarted = false;
                    finish();
                }
                break;
            case 78:
                Toast.makeText(
                        this,
                        R.string.no_items_supported,
                        Toast.LENGTH_LONG).show();
                finish();
                break;
            case 80:
                finish();
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; the plain Handler
        // built in onCreate does nothing there.
        return false;
    }

    private void applyBlur(final int res) {
        // Skips the work when this icon is already the background; the id is recorded only when
        // the blurred bitmap is applied on the UI thread.
        if (lastImageRes == res) {
            return;
        }

        // Decoding and blurring run on a new thread; only the view update is posted back through
        // the UI handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), res);
                Bitmap bitmap;

                // BitmapFactory returns null for resources it cannot decode as bitmaps, such as
                // XML drawables, so the drawable is drawn instead onto an RGB_565 bitmap of its
                // intrinsic size.
                if (originalBitmap == null) {
                    Drawable coverDrawable = getResources().getDrawable(res);
                    bitmap = Bitmap.createBitmap(
                            coverDrawable.getIntrinsicWidth(),
                            coverDrawable.getIntrinsicHeight(),
                            Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    coverDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    coverDrawable.draw(canvas);
                } else {
                    bitmap = originalBitmap;
                }

                if (bitmap != null) {
                    // Resource icons are blurred with strength 2 here, downloaded covers with 10
                    // in applyBlur(Bitmap).
                    final Bitmap newImage = MediaUtils2.blurBitmap(bitmap, 2);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            lastImageRes = res;
                            albumCoverBackground.setImageBitmap(newImage);
                        }
                    });
                }
            }
        }).start();
    }

    private void applyBlur(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap newImage = MediaUtils2.blurBitmap(bitmap, 10);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // -1 marks the background as coming from a downloaded cover rather than an
                        // icon, so the next applyBlur(int) call is not skipped.
                        lastImageRes = -1;
                        albumCoverBackground.setImageBitmap(newImage);
                    }
                });

            }
        }).start();
    }

    private boolean isVisualizerActivated() {
        // The visualizer state lives in preferences, so it persists across launches; false while
        // the preferences are not yet loaded.
        return prefManager != null && prefManager.isVisualizerEnabled();
    }

    /**
     * Receives the cache's decoded album art, sets it as the cover and blurs it into the
     * background. Progress and errors are ignored, so a failed load leaves the fallback icon in
     * place.
     */
    private class CoverCustomSetter implements ImageLoadListener {
        @Override
        public void setImage(Bitmap bitmap, boolean drawIcons) {
            albumCover.setImageBitmap(bitmap);
            applyBlur(bitmap);
        }

        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onError(Object error, boolean streamUrlStartsWithHttp) {
        }
    }

    @Override
    public MusicPlaybackService getMusicPlaybackService() {
        return mPlaybackService;
    }

}
