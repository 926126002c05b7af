/*
 * Runs a full-screen remote-control screen for media cast to a ReceiverType.LG device. The views
 * only show state. A LgVideoCastControllerFragment, found or added under TASK_TAG in onCreate
 * without a container view, receives play/pause, seek and skip actions through mListener, while
 * volume keys go straight to mLgCastManager. Playback state arrives by push, when
 * ConnectSDKManager calls playerStateChanged on connectSDKManagerListener, and by a one-off poll
 * in onResume; both pass through updatePlaybackStatus into setPlaybackStatus. Seek position is
 * polled by updateTheSeekbar, which reschedules itself through uiSeekBarHandler about once a
 * second while the screen is displayed.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.remotecontrol.VideoIntentReceiver;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.DiagnosticInfo;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteActionProvider;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteButton;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;
import com.selnobex.seagatemedia.uicommon.cast.LgVideoCastController;
import com.selnobex.seagatemedia.uicommon.cast.LgVideoCastControllerFragment;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.util.BlurUtils;
import com.selnobex.seagatemedia.util.LocaleContextWrapper;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

public class LgVideoCastControllerActivity extends AppCompatActivity implements Handler.Callback, LgVideoCastController {
    private static final String TAG = LogUtils.makeLogTag(LgVideoCastControllerActivity.class);
    // Member Variables
    public static final String TASK_TAG = "task";
    /**
     * Reported by getVolumeStep through mVolumeIncrement; the volume keys in onKeyDown use their
     * own fixed 0.02 step instead.
     */
    public static final double DEFAULT_VOLUME_STEP = 0.05;
    protected double mVolumeIncrement = DEFAULT_VOLUME_STEP;
    protected VideoCastManager mCastManager;
    protected ConnectSDKManager mLgCastManager = null;
    protected MenuItem mCastButton;
    protected OnVideoCastControllerListener mListener;
    protected Toolbar mToolbar;
    protected Handler uiCoverHandler;
    protected Handler uiSeekBarHandler;
    protected Drawable mPauseDrawable;
    protected Drawable mPlayDrawable;
    protected Drawable mStopDrawable;
    protected View mPlaybackControls;
    protected View mControllers;
    protected ImageView mPageView;
    protected ImageButton mPlayPause;
    protected ProgressBar mLoading;
    protected TextView mLiveText;
    protected TextView mStart;
    protected TextView mEnd;
    protected SeekBar mSeekbar;
    protected TextView mLine2;
    protected TextView mLine3;
    protected ImageButton mSkipNext;
    protected ImageButton mSkipPrevious;
    protected ImageButton mClosedCaptionIcon;
    protected CastRouteActionProvider mediaRouteProvider;
    /**
     * Set only through setImmersiveState; when true, onWindowFocusChanged reapplies the system UI
     * flags each time the window regains focus.
     */
    protected boolean mImmersive;
    /**
     * Compared with MediaInfo.STREAM_TYPE_LIVE in setPlaybackStatus to pick the idle layout and
     * the stop or pause icon; it keeps its default of zero until setStreamType is called.
     */
    protected int mStreamType;
    protected Tracker mGaTracker;
    protected Tracker mGaRawTracker;
    /**
     * True between onResume and onPause. updateTheSeekbar checks it before queuing the next tick,
     * so polling stops once the screen is paused.
     */
    protected boolean isDisplayed;
    //Media control listeners
    protected View.OnClickListener playPauseClickListener;
    protected SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    protected View.OnClickListener skipNextClickListener;
    protected View.OnClickListener skipPreviousClickListener;
    /**
     * Becomes true at the first Playing state. A later Finished state only closes the screen if
     * this is set, so a Finished report that arrives before anything has played leaves the screen
     * open.
     */
    private boolean hasItemPlayed = false;

    @Override
    public void onQueueItemsUpdated(int queueLength, int position) {
    }

    @Override
    public void setNextPreviousVisibilityPolicy(int policy) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before super.onCreate and setContentView, because window features
        // cannot be changed once the content is installed.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); // lets the ActionBar overlay on UI's view
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lg_cast_activity);
        // Both handlers are built on the main thread with this activity as their callback, so
        // their messages and posted runnables run on the UI thread and reach handleMessage.
        uiCoverHandler = new Handler(this);
        uiSeekBarHandler = new Handler(this);

        mCastManager = VideoCastManager.getInstance();
        mLgCastManager = CastLaunchManager.getInstance().getConnectSDKManager(getApplicationContext());
        mGaTracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
        mGaRawTracker = ServiceLocator.get(TrackerHolder.class).getSecondaryTracker();

        setUpActionBar();
        final FragmentManager fm = getSupportFragmentManager();
        LgVideoCastControllerFragment fragment =
                (LgVideoCastControllerFragment) fm.findFragmentByTag(TASK_TAG);
        // Remembered before the null branch, because after it fragment is never null and a new
        // fragment can no longer be told apart from a restored one.
        boolean restored = fragment != null;
        if (fragment == null) {
            Bundle bundle = null;
            if (getIntent() != null && getIntent().getExtras() != null) {
                // The media description is read from a nested "media" bundle in the intent extras.
                // With no intent or no extras, the fragment is created with a null bundle.
                bundle = getIntent().getExtras().getBundle("media");
            }
            fragment = LgVideoCastControllerFragment.newInstance(bundle);
            // The fragment is added with a tag but no container, so it holds no layout. commit()
            // is asynchronous, so the fragment is not yet attached when the lines below run.
            fm.beginTransaction().add(fragment, TASK_TAG).commit();
            setOnVideoCastControllerChangedListener(fragment);
        } else {
            setOnVideoCastControllerChangedListener(fragment);
        }
        // The cast library's VideoIntentReceiver component is disabled while this screen exists.
        // DONT_KILL_APP keeps the process alive during the change.
        getPackageManager().setComponentEnabledSetting(new ComponentName(this, VideoIntentReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Any receiver type other than ReceiverType.LG finishes the activity at once, without
        // loading the views.
        ReceiverType currentDevice = CastLaunchManager.getInstance().getCastingDevice();
        switch (currentDevice) {
            case LG:
                //Update player state on activity creation.
                loadAndSetupViews();
                updateControllersStatus(true);
                adjustControllersForLiveStream(false);
                // The seek bar starts at 0 out of 100 until the first poll supplies the real
                // position and duration.
                updateSeekbar(0,100);
                // Only a restored fragment is told about the configuration change, once the views
                // it updates exist. A new one starts from its own arguments.
                if (restored) {
                    mListener.onConfigurationChanged();
                }
                break;

            default:
                closeActivity();
                break;
        }

        // Registered on every path, including the one that calls closeActivity; onDestroy removes
        // it again.
        mLgCastManager.addManagerListener(connectSDKManagerListener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // English is the fallback whenever the saved language code is missing or empty. Below
        // Android N the context is passed through unwrapped, so the system locale applies there.
        Locale locale = Locale.ENGLISH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AppPreferences mPersistedSession = null;
            mPersistedSession = ServiceLocator.get(AppPreferences.class);
            if (mPersistedSession != null) {
                String languageCode = mPersistedSession.getLanguageCode();
                if (languageCode != null) {
                    // The first entry of the language_code array means "follow the device": the
                    // locale is built from the JVM's user.language property, with "en" if that
                    // property is unset.
                    if (languageCode.equals(newBase.getResources().getStringArray(R.array.language_code)[0])) {
                        locale = new Locale(System.getProperty("user.language", "en"));
                    } else if (languageCode.equals("cs")) {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    } else if (languageCode.equals("ct")) {
                        locale = Locale.TRADITIONAL_CHINESE;
                    } else if (!languageCode.isEmpty()) {
                        locale = new Locale(languageCode);
                    }
                }
            } else {
                AppLogger.getInstance().logWithDetail(Level.INFO, BaseActivity.class.getSimpleName(), "persistedSession is null");
            }
            // Wrapping must happen here, before super.attachBaseContext, because the base context
            // can be set only once and every resource lookup after that uses its configuration.
            newBase = LocaleContextWrapper.wrap(newBase, locale);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Two screen views are sent. The primary tracker gets the plain class name, and the
        // secondary one gets a name built by DiagnosticInfo from this activity and the same class
        // name.
        mGaTracker.setScreenName(LgVideoCastControllerActivity.this.getClass().getSimpleName());
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mGaRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(LgVideoCastControllerActivity.this, LgVideoCastControllerActivity.this.getClass().getSimpleName()));
        mGaRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the next updateTheSeekbar tick does not queue another one.
        isDisplayed=false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isDisplayed=true;

        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.LG) {
            // Starts a new polling chain and refreshes the play state immediately, because changes
            // that arrived while the screen was hidden were not shown.
            updateTheSeekbar();
            updatePlaybackStatus(mLgCastManager.getPlaybackStatus());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops disconnect or state callbacks from reaching views that are being
        // destroyed. Clearing both handlers drops any pending seek tick and any blur result still
        // waiting to be posted.
        mLgCastManager.removeManagerListener(connectSDKManagerListener);
        if (uiCoverHandler != null) {
            uiCoverHandler.removeCallbacksAndMessages(null);
        }
        if (uiSeekBarHandler != null) {
            uiSeekBarHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        // In unit-test runs no cast button is added, and onPrepareOptionsMenu skips every use of
        // mCastButton under the same flag.
        if (!SMApplication.isUnitTesting) {
            mCastButton = mCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
            mediaRouteProvider = (CastRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem queueItem = menu.findItem(R.id.action_queue);
        // The queue entry from the shared player menu is always hidden on this screen.
        queueItem.setVisible(false);
        if (!SMApplication.isUnitTesting) {
            boolean canShowCastIcon = CastLaunchManager.canShowCastIcon();
            mCastButton.setEnabled(canShowCastIcon);
            mCastButton.setVisible(canShowCastIcon);

            // A Handler created without arguments uses the current thread's looper; this method
            // runs on the UI thread, so the runnable does too.
            final Handler handler = new Handler();

            // After 1000 ms the provider and its CastRouteButton are looked up again. If either is
            // still null, the icon is left unchanged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CastRouteActionProvider mediaRouteProvider = (CastRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
                    final CastRouteButton customButton;
                    if(mediaRouteProvider!=null) {
                        customButton = (CastRouteButton) mediaRouteProvider.getMediaRouteButton();
                        if(customButton!=null) {
                            customButton.setRemoteIndicatorDrawable(ContextCompat.getDrawable(getBaseContext(),com.connectsdk.R.drawable.ic_mr_button_connected_22_dark));
                        }
                    }
                }
            }, 1000);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes KEYCODE_VOLUME_UP and KEYCODE_VOLUME_DOWN on to the LG device before the default handling
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (CastLaunchManager.getInstance().getCastingDevice() == ReceiverType.LG) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                // The key event still goes on to super.onKeyDown afterwards, so the default volume
                // handling also runs. For other receiver types only the default handling runs.
                onVolumeChange(0.02f);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onVolumeChange(-0.02f);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onVolumeChange(float delta) {
        // The signed delta is passed through unchanged: +0.02 for volume up and -0.02 for volume
        // down.
        mLgCastManager.setVolume(delta);
    }

    protected void loadAndSetupViews() {

        // Must run before any setter that touches these fields; onCreate calls it first, ahead of
        // updateControllersStatus, adjustControllersForLiveStream and updateSeekbar.
        mPauseDrawable = getResources().getDrawable(R.drawable.ic_pause_circle_white_80dp);
        mPlayDrawable = getResources().getDrawable(R.drawable.ic_play_circle_white_80dp);
        mStopDrawable = getResources().getDrawable(R.drawable.ic_stop_circle_white_80dp);
        mPageView = (ImageView) findViewById(R.id.pageview);
        mPlayPause = (ImageButton) findViewById(R.id.play_pause_toggle);
        mLiveText = (TextView) findViewById(R.id.live_text);
        mStart = (TextView) findViewById(R.id.start_text);
        mEnd = (TextView) findViewById(R.id.end_text);
        mSeekbar = (SeekBar) findViewById(R.id.seekbar);
        mLine2 = (TextView) findViewById(R.id.textview1);
        mLine3 = (TextView) findViewById(R.id.textview2);
        mLoading = (ProgressBar) findViewById(R.id.progressbar1);
        mControllers = findViewById(R.id.controllers);
        mClosedCaptionIcon = (ImageButton) findViewById(R.id.cc);
        mSkipNext = (ImageButton) findViewById(R.id.next);
        mSkipPrevious = (ImageButton) findViewById(R.id.previous);
        mPlaybackControls = findViewById(R.id.playback_controls);
        MiniController mini = (MiniController) findViewById(R.id.miniController1);
        // The layout's mini controller is hidden, because this screen already shows full controls.
        mini.setCurrentVisibility(false);

        // shown but disabled
        setClosedCaptionState(2);
        // The listeners must exist before the setOn...Listener calls below, or null would be
        // installed on every control.
        initDefaultActionListeners();

        mPlayPause.setOnClickListener(playPauseClickListener);
        mSeekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        mSkipNext.setOnClickListener(skipNextClickListener);
        mSkipPrevious.setOnClickListener(skipPreviousClickListener);

    }

    protected void initDefaultActionListeners() {
        // Each listener is created only if the field is still null, so a subclass that assigns its
        // own before loadAndSetupViews keeps it.
        if (playPauseClickListener == null) {
            playPauseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Unlike the seek and skip handlers, this calls mListener without a null
                        // check. Failures are split into three toast messages: a temporary network
                        // drop, no connection, and anything else.
                        mListener.onPlayPauseClicked(v);
                    } catch (TransientNetworkDisconnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to temporary network issue", e);
                        Utils.showToast(LgVideoCastControllerActivity.this, R.string.ccl_failed_no_connection_trans);
                    } catch (NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to network issues", e);
                        Utils.showToast(LgVideoCastControllerActivity.this, R.string.ccl_failed_no_connection);
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to toggle playback due to other issues", e);
                        Utils.showToast(LgVideoCastControllerActivity.this, R.string.ccl_failed_perform_action);
                    }
                }
            };

        }

        if (seekBarChangeListener == null) {
            seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        if (mListener != null) {
                            mListener.onStopTrackingTouch(seekBar);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to complete seek", e);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    try {
                        if (mListener != null) {
                            mListener.onStartTrackingTouch(seekBar);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to start seek", e);
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The start label is updated before forwarding, so it follows both a user drag
                    // and programmatic setProgress calls made by updateSeekbar.
                    mStart.setText(Utils.formatMillis(progress));
                    try {
                        if (mListener != null) {
                            mListener.onProgressChanged(seekBar, progress, fromUser);
                        }
                    } catch (Exception e) {
                        LogUtils.LOGE(TAG, "Failed to set the progress result", e);
                    }
                }
            };
        }

        // The skip handlers catch only the two connection exceptions and log them without a toast.
        if (skipNextClickListener == null) {
            skipNextClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mListener != null) {
                            mListener.onSkipNextClicked(v);
                        }
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to move to the next item in the queue", e);
                    }
                }
            };
        }

        if (skipPreviousClickListener == null) {
            skipPreviousClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mListener != null) {
                            mListener.onSkipPreviousClicked(v);
                        }
                    } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
                        LogUtils.LOGE(TAG, "Failed to move to the previous item in the queue", e);
                    }
                }
            };
        }
    }

    private void setUpActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, so the menu callbacks and the home button below act
        // on it.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A null background leaves the action bar transparent over the content, which matches
            // the overlay feature requested in onCreate.
            getSupportActionBar().setBackgroundDrawable(null);
        }
    }

    @Override
    public void showLoading(boolean visible) {
        mLoading.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void adjustControllersForLiveStream(boolean isLive) {
        mLiveText.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
        // Each control follows one capability reported by mLgCastManager. INVISIBLE rather than
        // GONE keeps the layout positions of the hidden controls.
        boolean startAndEndCapability = mLgCastManager.hasStartAndEndCapability();
        mStart.setVisibility(startAndEndCapability ? View.VISIBLE : View.INVISIBLE);
        mEnd.setVisibility(startAndEndCapability ? View.VISIBLE : View.INVISIBLE);
        boolean seekCapability = mLgCastManager.hasSeekCapability();
        mSeekbar.setVisibility(seekCapability ? View.VISIBLE : View.INVISIBLE);
        boolean playPauseCapability = mLgCastManager.hasPlayPauseCapability();
        mPlayPause.setVisibility(playPauseCapability ? View.VISIBLE : View.INVISIBLE);
        // Without play/pause capability, and with a connected device, the third line reads
        // no_playback_controls filled with the device's friendly name. Otherwise that line is
        // removed from the layout.
        if (!playPauseCapability && mLgCastManager.getConnectedDevice() != null) {
            String status = String.format(getResources().getString(R.string.no_playback_controls), mLgCastManager.getConnectedDevice().getFriendlyName());
            mLine3.setText(status);
            mLine3.setVisibility(View.VISIBLE);
        } else {
            mLine3.setVisibility(View.GONE);
        }

        boolean prevCapability = mLgCastManager.hasPrevCapability();
        mSkipPrevious.setVisibility(prevCapability ? View.VISIBLE : View.INVISIBLE);
        boolean nextCapability = mLgCastManager.hasNextCapability();
        mSkipNext.setVisibility(nextCapability ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setClosedCaptionState(int status) {
        if (mClosedCaptionIcon != null) {
            switch (status) {
                case 1:
                    mClosedCaptionIcon.setVisibility(View.VISIBLE);
                    mClosedCaptionIcon.setEnabled(true);
                    break;

                case 2:
                    mClosedCaptionIcon.setVisibility(View.VISIBLE);
                    mClosedCaptionIcon.setEnabled(false);
                    break;

                case 3:
                    mClosedCaptionIcon.setVisibility(View.GONE);
                    break;

                default:
                    LogUtils.LOGE(TAG, "setClosedCaptionState(): Invalid state requested: " + status);
                    break;

            }
        }
    }

    @Override
    public void setPlaybackStatus(int state) {
        LogUtils.LOGD(TAG, "setPlaybackStatus(): state = " + state);
        ConnectableDevice connectedDevice = mLgCastManager.getConnectedDevice();
        // Nothing changes while the manager reports no connection. The state codes come from
        // convertPlayStateStatusToPlayerState, and codes that match no case below are ignored.
        if (mLgCastManager.isConnected()) {
            switch (state) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    // An idle live stream keeps the controls and shows the play icon, while idle
                    // non-live media is treated as loading: the controls hide and the spinner
                    // shows.
                    if (mStreamType == MediaInfo.STREAM_TYPE_LIVE) {
                        mControllers.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.INVISIBLE);
                        mPlaybackControls.setVisibility(View.VISIBLE);
                        mPlayPause.setImageDrawable(mPlayDrawable);
                        mLine3.setText(getString(R.string.ccl_casting_to_device,
                                connectedDevice.getFriendlyName()));
                    } else {
                        mPlaybackControls.setVisibility(View.INVISIBLE);
                        mLoading.setVisibility(View.VISIBLE);
                        mLine3.setText(getString(R.string.ccl_loading));
                    }
                    break;

                case MediaStatus.PLAYER_STATE_PLAYING:
                    mLoading.setVisibility(View.INVISIBLE);
                    mPlaybackControls.setVisibility(View.VISIBLE);
                    // A live stream cannot be paused, so while it plays the toggle shows the stop
                    // icon instead of pause.
                    if (mStreamType == MediaInfo.STREAM_TYPE_LIVE) {
                        mPlayPause.setImageDrawable(mStopDrawable);
                    } else {
                        mPlayPause.setImageDrawable(mPauseDrawable);
                    }
                    String castingTo = getString(R.string.ccl_casting_to_device,
                            connectedDevice.getFriendlyName());
                    mLine3.setText(castingTo);
                    mControllers.setVisibility(View.VISIBLE);
                    break;

                case MediaStatus.PLAYER_STATE_PAUSED:
                    mControllers.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.INVISIBLE);
                    mPlaybackControls.setVisibility(View.VISIBLE);
                    mPlayPause.setImageDrawable(mPlayDrawable);
                    mLine3.setText(getString(R.string.ccl_casting_to_device,
                            connectedDevice.getFriendlyName()));
                    break;

                // Buffering looks the same as idle non-live media: the spinner is shown and the
                // text reads ccl_loading.
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    mPlaybackControls.setVisibility(View.INVISIBLE);
                    mLoading.setVisibility(View.VISIBLE);
                    mLine3.setText(getString(R.string.ccl_loading));
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void updateSeekbar(int position, int duration) {
        if (mSeekbar != null) {
            mSeekbar.setProgress(position);
            mSeekbar.setMax(duration);
        }
        if (mStart != null && mEnd != null) {
            mStart.setText(Utils.formatMillis(position));
            mEnd.setText(Utils.formatMillis(duration));
        }
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // A null bitmap leaves the current image in place.
        if (bitmap != null) {
            if (mPageView instanceof ImageView) {
                mPageView.setImageBitmap(bitmap);
            } else if (mPageView != null) {
                mPageView.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mPageView != null) {
            mPageView.setBackgroundColor(color);
        }
    }

    @Override
    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    @Override
    public void setSubTitle(String subtitle) {
        mLine3.setText(subtitle);
    }

    /**
     * A null listener is ignored, so an existing mListener is never cleared by this call.
     */
    public void setOnVideoCastControllerChangedListener(OnVideoCastControllerListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    @Override
    public void setStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public void updateControllersStatus(boolean enabled) {
        // When enabled, the controls are shown and each control's visibility is refreshed from the
        // capabilities. When disabled, only the container is hidden.
        mControllers.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled) {
            adjustControllersForLiveStream(enabled);
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a gain of focus reapplies immersive mode, and only if setImmersiveState(true) was
        // called.
        if (hasFocus && mImmersive) {
            setImmersive();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setImmersive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return; // immersive is not supported before HC
        }
        // Each flag is flipped with XOR against the current visibility, and only on versions that
        // define it: hide-navigation from ICE_CREAM_SANDWICH, fullscreen from JELLY_BEAN, sticky
        // immersive from JELLY_BEAN_MR2.
        int vis = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            vis ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vis ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            vis ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(vis);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Calls Activity.setImmersive(true) only on JELLY_BEAN_MR2 and later, the same bound
            // used for the sticky flag.
            setImmersive(true);
        }
    }

    /**
     * Blurs on a new background thread with radius 10, then posts the result through
     * uiCoverHandler, because the ImageView may only be touched on the UI thread. A post still
     * pending at onDestroy is dropped there.
     */
    protected void applyFastBlur(final Bitmap bitmap, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurredBitmap = BlurUtils.blurBitmap(bitmap, 10);
                uiCoverHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setImageBitmap(blurredBitmap);
                    }
                });

            }
        }).start();
    }

    protected void applyFastBlur(final int drawableId, final ImageView imageView) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Resources that BitmapFactory cannot decode return null. The drawable is then
                // drawn onto an RGB_565 bitmap of its intrinsic size, so the blur always receives
                // a bitmap.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                if (bitmap == null) {
                    Drawable drawable = getResources().getDrawable(drawableId);
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                final Bitmap blurredBitmap = BlurUtils.blurBitmap(bitmap, 10);
                uiCoverHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        imageView.setImageBitmap(blurredBitmap);
                    }
                });

            }
        }).start();
    }

    // Seekbar controlling

    private void updateTheSeekbar() {
        // Progress stays 0 unless the device is playing. In that case the next tick waits a full
        // 1000 ms.
        int progress=0;
        try {
            if(mLgCastManager.hasSeekCapability()) {
                MediaControl.PlayStateStatus mPlayState = mLgCastManager.getPlaybackStatus();
                if (mPlayState == MediaControl.PlayStateStatus.Playing) {
                    progress = mLgCastManager.getCurrentMediaPosition();
                    // A negative position from the manager is replaced by the seek bar's current
                    // progress, so the bar does not jump back.
                    if(progress<0)
                    {
                        progress = mSeekbar.getProgress();
                    }
                    updateSeekbar(progress, mLgCastManager.getMediaDuration());
                }
            }
        } catch (Exception e) {
            // ignored, the next tick tries again
        }finally {
            // The next tick is queued only while the screen is displayed and seeking is supported.
            // Once either is false, the chain stops until onResume starts it again.
            if(isDisplayed && mLgCastManager.hasSeekCapability()) {
                Message uiSeekbarMessage = uiSeekBarHandler.obtainMessage();
                uiSeekbarMessage.what = 72;
                // The delay lines ticks up with whole seconds of playback. For example, progress
                // 12340 gives 12340 % 1000 = 340, so the next tick runs after 1000 - 340 = 660 ms,
                // at position 13000.
                uiSeekBarHandler.sendMessageDelayed(uiSeekbarMessage, 1000 - (progress % 1000));
            }
        }
    }



    // Connect SDK Manager Listener
    protected ConnectSDKManagerListener connectSDKManagerListener = new ConnectSDKManagerListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {

        }

        // Losing the device, or failing to connect, closes the screen. Any exception from closing
        // is ignored.
        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            try {
                closeActivity();
            } catch (Exception e) {
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            try {
                closeActivity();
            } catch (Exception e) {
            }
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

        }

        @Override
        public void playerStateChanged(MediaControl.PlayStateStatus playStateStatus) {
            // Called by ConnectSDKManager for each new play state; this is the push path, beside
            // the poll in onResume.
            updatePlaybackStatus(playStateStatus);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Message 72 is the seek-bar tick queued by updateTheSeekbar. Both handlers use this
        // callback, but only uiSeekBarHandler sends that code.
        switch (msg.what) {
            case 72:
                updateTheSeekbar();
                break;
        }
        // Returning false also lets the Handler's own handleMessage run.
        return false;
    }

    private void updatePlaybackStatus(MediaControl.PlayStateStatus playStateStatus) {
        AppLogger.getInstance().logWithClassName(TAG, Level.WARNING, playStateStatus.toString());
        setPlaybackStatus(convertPlayStateStatusToPlayerState(playStateStatus));
        // The screen is redrawn for every state before the Finished check, so the final state is
        // shown even if the activity then finishes.
        if (playStateStatus.equals(MediaControl.PlayStateStatus.Finished) && hasItemPlayed) {
        finish();
        } else if (playStateStatus.equals(MediaControl.PlayStateStatus.Playing)) {
            hasItemPlayed = true;
        }
    }

    @Override
    public int convertPlayStateStatusToPlayerState(MediaControl.PlayStateStatus playStateStatus) {
        // The Connect SDK play state is mapped by MediaUtils to the integer codes that
        // setPlaybackStatus compares with the MediaStatus constants.
        return MediaUtils.playStateToCode(playStateStatus);
    }

    @Override
    public boolean isCastControllerImmersive() {
        return mImmersive;
    }

    @Override
    public void setImmersiveState(boolean isImmersive) {
        mImmersive = isImmersive;
    }

    @Override
    public double getVolumeStep() {
        // Returns the configured step, which starts at DEFAULT_VOLUME_STEP (0.05); onKeyDown does
        // not read it.
        return mVolumeIncrement;
    }
}
