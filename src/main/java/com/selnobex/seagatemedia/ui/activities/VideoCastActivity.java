/*
 * Shows the remote-playback controller screen for a cast video. Casting goes either through the
 * inherited Chromecast controller or, when CastLaunchManager reports c.LG as the casting device,
 * through a ConnectSDKManager. For c.LG, onCreate finds the views and wires the play/pause and
 * seek controls to the manager's MediaControl. The manager listener passes play-state changes to
 * setPlaybackStatus and closes the screen on disconnect or Finished. A self-rescheduling handler
 * message keeps the seek bar in step while the screen is between onResume and onPause, and several
 * inherited hooks are overridden to skip or change base behaviour for c.LG.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.p;
import android.support.v7.app.MediaRouteActionProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.selnobex.a.c.a_2;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.service.c;
import com.selnobex.seagatemedia.uicommon.b.b;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.uicommon.j;

import java.util.List;

public class VideoCastActivity extends VideoCastControllerActivity implements
        Handler.Callback {

    private MenuItem mCastButton;
    /**
     * Set true in onResume and false in onPause; updateTheSeekbar schedules its next run only
     * while this is true, so the refresh loop stops once the screen is paused.
     */
    private boolean isDisplayed;
    /**
     * Created in onCreate with this activity as callback, so its messages reach handleMessage on
     * the thread that ran onCreate; the worker threads in applyFastBlur post their results through
     * it.
     */
    Handler uiHandler;
    private ImageView mPlayPause;
    private SeekBar mSeekbar;
    private TextView mLine3;
    TextView mStart;
    private TextView mEnd;
    /**
     * Shared manager from CastLaunchManager; connectSDKManagerListener is registered on it in
     * onCreate and removed again in onDestroy.
     */
    ConnectSDKManager mConnectManager;

    private Tracker mGaTracker;
    private Tracker mGaRawTracker;

    private MediaRouteActionProvider mediaRouteProvider;

    private CoverCustomSetter customSetter = new CoverCustomSetter();

    /**
     * Image loader callback used by loadImage: a loaded bitmap goes straight to mCover, and
     * applyFastBlur derives the background image from the same bitmap. The animate flag, progress
     * and errors are ignored.
     */
    private class CoverCustomSetter implements a_2 {
        @Override
        public void onProgressUpdate(int percentage) {

        }

        @Override
        public void setImage(Bitmap bitmap, boolean animate) {
            mCover.setImageBitmap(bitmap);
            applyFastBlur(bitmap, mCoverBackground);
        }

        @Override
        public void onError(Object object, boolean cacheOnly) {

        }
    }

    /**
     * Only play-state changes and disconnects are acted on; a disconnect closes the screen, and
     * the other device events are ignored.
     */
    private ConnectSDKManagerListener connectSDKManagerListener = new ConnectSDKManagerListener() {

        @Override
        public void playerStateChanged(PlayStateStatus playbackStatus) {
            updatePlaybackStatus(playbackStatus);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {

        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            finish();
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

        }
    };

    /**
     * Runs j.a(bitmap, 10) on a new thread so the main thread is not held, then posts the result
     * through uiHandler, because Android views may only be changed on the UI thread.
     */
    private void applyFastBlur(final Bitmap bitmap, final ImageView imageView) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap blurBitmap = j.a(bitmap, 10);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(blurBitmap);
                    }
                });
            }
        }).start();

    }

    private void applyFastBlur(final int resourceId, final ImageView imageView) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Load image from res
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

                // BitmapFactory returns null for resources it cannot decode as a bitmap, such as
                // XML drawables; then the drawable is drawn onto a new RGB_565 bitmap of its
                // intrinsic size so that j.a still receives a bitmap.
                if (bitmap == null) {
                    Drawable drawable = getResources().getDrawable(resourceId);
                    bitmap = Bitmap.createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                final Bitmap blurBitmap = j.a(bitmap, 10);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(blurBitmap);
                    }
                });

            }
        }).start();
    }

    /**
     * Load views into fields and set them up.
     */
    private void loadAndSetupViews() {
        mPlayPause = (ImageView) findViewById(R.id.imageView1);
        mSeekbar = (SeekBar) findViewById(R.id.seekBar1);
        mStart = (TextView) findViewById(R.id.startText);
        mEnd = (TextView) findViewById(R.id.endText);
        mLine1 = (TextView) findViewById(R.id.textView1);
        mLine2 = (TextView) findViewById(R.id.textView2);
        mLine3 = (TextView) findViewById(R.id.textView3);
        mCoverBackground = (ImageView) findViewById(R.id.coverBackground);
        mCover = (ImageView) findViewById(R.id.cover);
        // Toggles on the manager's current status: Playing or Buffering sends pause, Paused sends
        // play, and any other status does nothing. No response listener is passed.
        mPlayPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayStateStatus playBackStatus = mConnectManager.getPlaybackStatus();


                switch (playBackStatus) {
                    case Playing: case Buffering:
                            mConnectManager.getMediaControl().pause(null);

                        break;
                    case Paused:
                            mConnectManager.getMediaControl().play(null);

                        break;
                    default:
                        break;
                }
            }
        });

        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(final SeekBar bar) {
                // Seeks only when the drag ends, and only if the connected device reports the Seek
                // capability; the bar's progress is sent as the target position.
                if (mConnectManager.getConnectedDevice().hasCapability(MediaControl.Seek)) {
                    mConnectManager.seek(bar.getProgress(), null);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress,
                    final boolean fromUser) {
                // Also runs when progress is set from code, so the start label follows both user
                // drags and the periodic updates; progress is in milliseconds, as formatMillis
                // expects.
                mStart.setText(Utils.formatMillis(progress));
            }
        });
    }

    /**
     * Passes a volume change from the hardware keys to the connected device.
     */
    private void onVolumeChange(float amount) {
        ConnectSDKManager connectMgr = CastLaunchManager.getInstance().getConnectSDKManager(this);
        connectMgr.setVolume(amount);
    }


    final void updatePlaybackStatus(PlayStateStatus playbackStatus) {

        // Maps ConnectSDK states onto the integer states of setPlaybackStatus: Playing 2,
        // Buffering 4, Paused 3, Idle 1, Unknown 0. Finished closes the screen instead.
        switch (playbackStatus) {
            case Playing:
                setPlaybackStatus(2);
                break;
            case Buffering:
                setPlaybackStatus(4);
                break;
            case Paused:
                setPlaybackStatus(3);
                break;
            case Idle:
                setPlaybackStatus(1);
                break;
            case Unknown:
                setPlaybackStatus(0);
                break;
            case Finished:
                finish();
                break;
        }
    }

    // Updates the seek bar and schedules the next update at the next full second
    private void updateTheSeekbar() {
        // Position stays 0 unless the device is playing, which makes the next delay a full 1000
        // ms.
        int position = 0;
        if (mConnectManager.getPlaybackStatus() == PlayStateStatus.Playing) {
            position = mConnectManager.getCurrentMediaPosition();
            // A negative position is treated as unknown, and the bar keeps its current progress so
            // it does not jump back.
            if (position < 0) {
                position = mSeekbar.getProgress();
            }
            updateSeekbar(position, mConnectManager.getMediaDuration());
        }

        if (isDisplayed) {
            Message msg = uiHandler.obtainMessage();
            msg.what = 72;
            // The delay aims at the next whole second of playback: for position 12345 ms it is
            // 1000 - 345 = 655 ms, so the next update lands near 13000 ms.
            uiHandler.sendMessageDelayed(msg, (1000 - (position % 1000)));
        }
    }

    @Override
    public void adjustControllersForLiveStream(boolean isLive) {
        super.adjustControllersForLiveStream(isLive);
        // The checks below do not use isLive. For c.LG each control is shown only when the device
        // reports the capabilities it needs; INVISIBLE keeps the layout space, and nothing here
        // makes a hidden control visible again.
        if (CastLaunchManager.getInstance().getCastingDevice() == c.LG) {
            ConnectableDevice connectableDevice = CastLaunchManager.getInstance().getConnectSDKManager(this).getConnectedDevice();

            if (connectableDevice != null && connectableDevice.hasCapability(MediaControl.PlayState_Subscribe)) {
                mLine3.setVisibility(View.GONE);
            } else {
                mPlayPause.setVisibility(View.INVISIBLE);
                // Fills the message with the device's friendly name, or an empty string when no
                // device is connected.
                mLine3.setText(String.format(getResources().getString(R.string.no_playback_controls), connectableDevice != null ? connectableDevice.getFriendlyName() : ""));
                mLine3.setVisibility(View.VISIBLE);
            }

            // The seek bar needs both Seek and PlayState_Subscribe; with no connected device it is
            // hidden too.
            if (connectableDevice == null || !connectableDevice.hasCapability(MediaControl.Seek)
                    || !connectableDevice.hasCapability(MediaControl.PlayState_Subscribe)) {
                mSeekbar.setVisibility(View.INVISIBLE);
            }

            // The position and duration labels need Duration plus PlayState_Subscribe, or both are
            // hidden.
            if (connectableDevice == null || !connectableDevice.hasCapability(MediaControl.Duration)
                    || !connectableDevice.hasCapability(MediaControl.PlayState_Subscribe)) {
                mStart.setVisibility(View.INVISIBLE);
                mEnd.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void closeActivity() {
        // Only the Chromecast path lets the base class close the screen; for other devices this
        // call is ignored, and the screen ends through the finish() calls made on disconnect or
        // Finished.
        if (CastLaunchManager.getInstance().getCastingDevice() == c.CHROMECAST) {
            super.closeActivity();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 72 is the message sent by updateTheSeekbar, so each delivery runs one refresh, which
            // schedules the next. Returning false lets the Handler's own handleMessage run, and
            // that does nothing for a plain Handler.
            case 72:
                updateTheSeekbar();
                break;
        }
        return false;
    }

    @Override
    public boolean loadImage(String coverArtUrl) {
        // TextUtils.isEmpty is true for both null and "", so a missing URL takes the default-image
        // branch, which sets only mCoverBackground and leaves mCover unchanged. Both branches
        // return true.
        if (!TextUtils.isEmpty(coverArtUrl)) {
            com.selnobex.seagatemedia.data.b.c imageLoader = (com.selnobex.seagatemedia.data.b.c) com.selnobex.seagatemedia.e.c.a(com.selnobex.seagatemedia.data.b.c.class);
            // customSetter receives the loaded bitmap and also sets the background from it.
            imageLoader.a(coverArtUrl, mCover, customSetter, false, true, true);
        } else {
            int defaultVideoImage = j.a(com.selnobex.seagatemedia.uicommon.b.d.GRID, b.VIDEOS_ALL);
            applyFastBlur(defaultVideoImage, mCoverBackground);
        }
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this call comes before
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(null);

        mGaTracker = ((com.selnobex.seagatemedia.a.d) com.selnobex.seagatemedia.e.c.a(com.selnobex.seagatemedia.a.d.class)).a();
        mGaRawTracker = ((com.selnobex.seagatemedia.a.d) com.selnobex.seagatemedia.e.c.a(com.selnobex.seagatemedia.a.d.class)).b();
        mConnectManager =  CastLaunchManager.getInstance().getConnectSDKManager(getApplicationContext());
        mConnectManager.addManagerListener(connectSDKManagerListener);
        uiHandler = new Handler(this);

        // Views must be found before adjustControllersForLiveStream, which reads mLine3,
        // mPlayPause, mSeekbar, mStart and mEnd. The seek bar starts at 0 of 100 until the first
        // refresh.
        if (CastLaunchManager.getInstance().getCastingDevice() == c.LG) {
            loadAndSetupViews();

            updateControllersStatus(true);
            adjustControllersForLiveStream(true);
            updateSeekbar(0, 100);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        // When SMApplication.isUnitTesting is set, no cast button is added. onPrepareOptionsMenu checks the
        // same flag, because mCastButton stays null in that case.
        if (! SMApplication.isUnitTesting) {
            mCastButton = CastLaunchManager.getInstance().getChromecastManager(this).addMediaRouterButton(menu, R.id.media_route_menu_item);
            mediaRouteProvider = (MediaRouteActionProvider) p.b(mCastButton);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addManagerListener in onCreate; without it the manager keeps the listener and
        // could call finish() or setPlaybackStatus on a destroyed activity.
        mConnectManager.removeManagerListener(connectSDKManagerListener);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For c.LG each volume key press sends 0.02 up or -0.02 down and returns true, which
        // consumes the event so the phone's own volume does not change. Other keys and other
        // devices go to super.
        if (CastLaunchManager.getInstance().getCastingDevice() == c.LG) {
            // Handle hardware volume changes
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                onVolumeChange(0.02F);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onVolumeChange(-0.02F);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A refresh message already queued still runs once, but it no longer schedules another.
        isDisplayed = false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (! SMApplication.isUnitTesting) {
            // Recomputed each time the menu is prepared, so the cast icon follows the current
            // state of the route provider and the manager.
            mCastButton.setVisible(CastLaunchManager.canShowCastIcon(mediaRouteProvider, mConnectManager));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        isDisplayed = true;
        // Starts the once-per-second seek bar loop, which runs until onPause, and shows the
        // manager's current state at once instead of waiting for the next playerStateChanged
        // callback.
        if (CastLaunchManager.getInstance().getCastingDevice() == c.LG) {
            updateTheSeekbar();
            updatePlaybackStatus(mConnectManager.getPlaybackStatus());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getClass() gives the runtime class, so a subclass reports its own simple name to both
        // trackers.
        final Class<? extends VideoCastActivity> screenClass = getClass();
        mGaTracker.setScreenName(screenClass.getSimpleName());
        mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mGaRawTracker.setScreenName(com.selnobex.seagatemedia.a.c.a(this, screenClass.getSimpleName()));
        mGaRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void setLine2(String text) {
        // For c.LG the base class's text is dropped, so mLine2 is set only by setPlaybackStatus.
        if (CastLaunchManager.getInstance().getCastingDevice() != c.LG) {
            super.setLine2(text);
        }
    }

    @Override
    public void setPlaybackStatus(int state) {
        super.setPlaybackStatus(state);
        if (CastLaunchManager.getInstance().getCastingDevice() == c.LG) {
            // States 2, 3, 1 and 0 show the casting text with the device's friendly name; 4, from
            // Buffering, and any other value leave the text as it was.
            switch (state) {
                case 2:
                case 3:
                case 1:
                case 0:
                    mLine2.setText(getString(R.string.casting_to_device, mConnectManager.getConnectedDevice().getFriendlyName()));
                    break;
            }
        }
    }

    @Override
    public void updateControllersStatus(boolean enabled) {
        // For c.LG only enable requests reach the base class; disable requests are ignored, so the
        // controls stay enabled.
        if (CastLaunchManager.getInstance().getCastingDevice() != c.LG || enabled) {
            super.updateControllersStatus(enabled);
        }
    }
}
