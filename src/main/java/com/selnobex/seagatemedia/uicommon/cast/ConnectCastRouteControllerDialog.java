/*
 * Shows a media-route controller dialog driven by a ConnectSDKManager, showing the connected
 * device's name, the current media's title, subtitle and artwork, and a play/pause button. The
 * constructor fetches the manager and builds a listener, which is registered on attach and removed
 * on detach; its callbacks refresh the device name through update() and the button through
 * updatePlayPauseState(). onCreate builds the frame and calls update(), which dismisses the dialog
 * and stops setup when no device is connected. Only after that does it ask
 * onCreateMediaControlView for the custom panel, which binds views, reads metadata and wires the
 * click handlers. Every close path inside the dialog uses callRealSuperDismiss, because the public
 * dismiss() does nothing for ReceiverType.LG.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class ConnectCastRouteControllerDialog extends MediaRouteControllerDialog {

    private static final String TAG = LogUtils.makeLogTag(ConnectCastRouteControllerDialog.class);

    /**
     * Kept for setIcon's fallback image and for launching the controller activity from
     * CustomOnClickListener.
     */
    private Context mContext;
    private ConnectSDKManagerListener connectSDKListener;
    private ConnectSDKManager mConnectSDKManager;
    private ProgressBar mLoading;
    private ImageView mPausePlay;
    private TextView mTitle;
    private TextView mRouteNameView;
    private TextView mSubTitle;
    private ImageView mIcon;
    private TextView mEmptyText;

    private View mIconContainer;
    private View mTextContainer;
    private View mControlView;
    private ImageButton mCloseButton;
    private Button mDisconnectButton;

    private Drawable mMediaRouteOnDrawable;
    private Drawable mMediaRouteConnectingDrawable;
    private Drawable mCurrentIconDrawable;

    /**
     * Stays 0 until updateMetadata reads a MediaInfo. updatePlayPauseState treats 0 as idle, and
     * getPauseStopButton picks its drawable from this value.
     */
    private int mStreamType;

    /**
     * Last artwork URI requested; setIcon returns early when asked for the same URI again.
     */
    private Uri mIconUri;
    /**
     * Latest playback state, seeded from the manager and then overwritten by the listener
     * callbacks.
     */
    private MediaControl.PlayStateStatus mState;
    /**
     * Set on detach so that a download thread still running in setIcon does not post its bitmap
     * after the dialog is gone.
     */
    private boolean mClosed;

    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mStopDrawable;
    private Button mStopButton;

    public ConnectCastRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * An IllegalStateException is logged and leaves every field assigned after the failing call
     * unset, which is why attach and detach check connectSDKListener for null.
     */
    private void init(Context context) {
        try {
            mContext = context;

            mConnectSDKManager = CastLaunchManager.getInstance().getConnectSDKManager(context);

            mState = mConnectSDKManager.getPlaybackStatus();
            // onDeviceReady re-reads the playback status before redrawing the button. The other
            // connection events only call update(), which dismisses the dialog once the device is
            // gone.
            connectSDKListener = new ConnectSDKManagerListener() {
                @Override
                public void onDeviceReady(ConnectableDevice device) {
                    mState = mConnectSDKManager.getPlaybackStatus();
                    updatePlayPauseState(mState, mStreamType);
                    update();
                }

                @Override
                public void onDeviceDisconnected(ConnectableDevice device) {
                    update();
                }

                @Override
                public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                    update();
                }

                @Override
                public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
                    update();
                }

                @Override
                public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                    update();
                }

                @Override
                public void playerStateChanged(MediaControl.PlayStateStatus playStateStatus) {
                    // A pushed state change redraws only the button, not the title or artwork.
                    mState = playStateStatus;
                    updatePlayPauseState(mState, mStreamType);
                }
            };

            mPauseDrawable = ContextCompat.getDrawable(context,
                    R.drawable.ic_av_pause_sm_dark);
            mPlayDrawable = ContextCompat.getDrawable(context,
                    R.drawable.ic_av_play_sm_dark);
            mStopDrawable = ContextCompat.getDrawable(context,
                    R.drawable.ic_av_stop_sm_dark);
        } catch (IllegalStateException e) {
            LogUtils.LOGE(TAG, "Failed to update the content of dialog",e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout from the Connect SDK resources supplies button1 and button2, the mr_name
        // label, the mr_close button and the mr_default_control panel that the code below looks
        // up.
        int layoutId = com.connectsdk.R.layout.mr_controller_material_dialog_b;
        setContentView(layoutId);

        if (getWindow() != null) {
            getWindow().setTitleColor(Color.WHITE);
        }

        // The disconnect button and the stop button share this handler. It disconnects the device
        // and closes through callRealSuperDismiss, so the ReceiverType.LG check in dismiss() does
        // not keep the dialog open.
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectSDKManager.disconnect();
                callRealSuperDismiss();
            }
        };

        mDisconnectButton = (Button) findViewById(android.R.id.button2);
        if (mDisconnectButton != null) {
            mDisconnectButton.setOnClickListener(buttonClick);
        }

        // button1 is relabelled as a stop button and coloured holo blue, but it runs the same
        // disconnect handler.
        mStopButton = (Button) findViewById(android.R.id.button1);
        mStopButton.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_blue_light));
        mStopButton.setText(R.string.ccl_stop);

        mStopButton.setOnClickListener(buttonClick);

        // route name view
        mRouteNameView = (TextView) findViewById(com.connectsdk.R.id.mr_name);

        View.OnClickListener closeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRealSuperDismiss();
            }
        };
        mCloseButton = (ImageButton) findViewById(com.connectsdk.R.id.mr_close);
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(closeClick);
        }

        // When no device is connected, update() has already dismissed the dialog. The control view
        // is then never built, and the view fields set by loadViews stay null.
        if (update() == false) {
            return;
        }

        // The custom panel is shown only when a control view was created; otherwise it is
        // collapsed with GONE.
        mControlView = onCreateMediaControlView(savedInstanceState);
        FrameLayout customPanel = (FrameLayout) findViewById(com.connectsdk.R.id.mr_default_control);
        if (customPanel != null) {
            if (mControlView != null) {
                customPanel.addView(mControlView);
                customPanel.setVisibility(View.VISIBLE);
            } else {
                customPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When visible is true, this hides the icon, button, title and subtitle and shows the empty
     * text; when false, it does the reverse. A stringId of 0 falls back to ccl_no_media_info. For
     * example, updateMetadata passes 0 when media exists, so the text is set but stays hidden.
     */
    private void hideControls(boolean visible, int stringId) {
        mIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
        mIconContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
        mPausePlay.setVisibility(visible ? View.GONE : View.VISIBLE);
        mTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
        mSubTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
        mEmptyText.setText(stringId == 0 ? R.string.ccl_no_media_info : stringId);
        mEmptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the title, route name and route icon. Dismisses the dialog and returns false when
     * no device is connected.
     */
    private boolean update() {
        if (mConnectSDKManager.getConnectedDevice() == null) {
            callRealSuperDismiss();
            return false;
        }

        if (mConnectSDKManager.getConnectedDevice() != null) {
            setTitle(mConnectSDKManager.getConnectedDevice().getFriendlyName());
            mRouteNameView.setText(mConnectSDKManager.getConnectedDevice().getFriendlyName());
        }

        // Only when the drawable instance changes is it stored and setVisible(false, true) called
        // on it. The shown code does not attach it to any view.
        Drawable icon = getIconDrawable();
        if (icon != mCurrentIconDrawable) {
            mCurrentIconDrawable = icon;
            icon.setVisible(false, true);
        }
        return true;
    }

    /**
     * Loads each of the two route drawables on first use and caches it in its field, so later
     * calls reuse the same instance and update() sees no change.
     */
    private Drawable getIconDrawable() {
        // If we don't have a connection, use a disconnected icon.
        if (mConnectSDKManager.getConnectedDevice() == null) {
            if (mMediaRouteConnectingDrawable == null) {
                mMediaRouteConnectingDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_media_route_off_mono_dark);
            }
            return mMediaRouteConnectingDrawable;

        } else {
            if (mMediaRouteOnDrawable == null) {
                mMediaRouteOnDrawable = ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_media_route_on_mono_dark);
            }
            return mMediaRouteOnDrawable;
        }
    }

    private void updateMetadata() {
        MediaInfo info;
        // Any exception from the manager is handled the same way as having no media. The panel
        // then shows the message, and mStreamType keeps its earlier value.
        try {
            info = mConnectSDKManager.getRemoteMediaInformation();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to get media information", e);
            info = null;
        }

        // No media is loaded.
        if (info == null) {
            hideControls(true, R.string.ccl_no_media_info);
            return;
        }

        // Must be recorded before the play state is drawn, since onCreateMediaControlView calls
        // updatePlayPauseState right after this method.
        mStreamType = info.getStreamType();

        hideControls(false, 0);

        MediaMetadata mm = info.getMetadata();
        mTitle.setText(mm.getString("com.google.android.gms.cast.metadata.TITLE"));
        mSubTitle.setText(mm.getString("com.google.android.gms.cast.metadata.SUBTITLE"));

        // Uses the first entry of mm.getImages() and expects the list to hold at least one entry.
        setIcon(mm.getImages().get(0).getUrl());
    }

    /**
     * Downloads the artwork on a new thread and posts the bitmap to mIcon through View.post, so
     * the view is touched only on the UI thread. A different URI starts another thread, while the
     * same URI is skipped. If opening or decoding the stream throws, the bundled thumb_ol_unknown
     * image is decoded instead.
     */
    public void setIcon(Uri uri) {
        if (mIconUri != null && mIconUri.equals(uri)) {
            return;
        }
        mIconUri = uri;
        new Thread(new Runnable() {

            // Held as a field of the Runnable so that the posted inner Runnable can read the
            // decoded bitmap.
            Bitmap bm = null;

            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = new URL(mIconUri.toString()).openStream();
                    bm = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    LogUtils.LOGE(TAG,
                            "setIcon(): Failed to load the image with url: " + mIconUri
                                    + ", using the default one", e);
                    bm = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.thumb_ol_unknown);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Checked only after the download finishes, so a dialog closed during a slow
                // download drops the result.
                if (mClosed) {
                    return;
                }
                mIcon.post(new Runnable() {

                    @Override
                    public void run() {
                        mIcon.setImageBitmap(bm);
                    }
                });

            }
        }).start();
    }

    /**
     * Does nothing until loadViews has set mPausePlay, so callbacks that arrive before the panel
     * exists are ignored. Example: a Playing state with mStreamType 2 shows the stop drawable, but
     * with stream type 0 the same Playing state is drawn as Idle and the button is hidden.
     */
    private void updatePlayPauseState(MediaControl.PlayStateStatus state, int streamType) {
        if (mPausePlay != null) {
            MediaControl.PlayStateStatus newState = state;
            if (streamType == 0) {
                newState = MediaControl.PlayStateStatus.Idle;
            }

            switch (newState) {
                case Playing:
                    mPausePlay.setVisibility(View.VISIBLE);
                    mPausePlay.setImageDrawable(getPauseStopButton());
                    setLoadingVisibility(false);
                    break;
                case Paused:
                    mPausePlay.setVisibility(View.VISIBLE);
                    mPausePlay.setImageDrawable(mPlayDrawable);
                    setLoadingVisibility(false);
                    break;
                case Idle:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(false);
                    break;
                // A finished stream also switches the panel to the no-media message, so the old
                // title and artwork are hidden.
                case Finished:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(false);

                    hideControls(true,  R.string.ccl_no_media_info);
                    break;
                case Buffering:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(true);
                    break;
                default:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(false);
                    break;

            }
        }
    }

    /**
     * Pause is the default; stream type 2 is the only value that shows the stop drawable.
     */
    private Drawable getPauseStopButton() {
        Drawable drawable;

        switch (mStreamType) {
            case 1: // buffered stream
            {
                drawable = mPauseDrawable;
            }
            break;
            case 2: // live stream
            {
                drawable = mStopDrawable;
            }
            break;
            default:
            {
                drawable = mPauseDrawable;
            }
            break;
        }

        return drawable;
    }

    private void setLoadingVisibility(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Registration happens only while the dialog is attached, which pairs with the removal in
     * onDetachedFromWindow.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (connectSDKListener != null) {
            mConnectSDKManager.addManagerListener(connectSDKListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (connectSDKListener != null) {
            mConnectSDKManager.removeManagerListener(connectSDKListener);
        }
        // Marks the dialog closed for any pending artwork download in setIcon.
        mClosed = true;
    }

    /**
     * loadViews must run before updateMetadata and updatePlayPauseState, which write to those
     * views. Metadata is read before the play state is drawn so that the stream type is already
     * known.
     */
    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        View controlView = getLayoutInflater().inflate(R.layout.custom_media_route_controller_controls_dialog, null, false);
        loadViews(controlView);
        mState = mConnectSDKManager.getPlaybackStatus();

        updateMetadata();
        updatePlayPauseState(mState, mStreamType);
        setupCallbacks();

        return controlView;
    }

    private void setupCallbacks() {
        mPausePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConnectSDKManager == null) {
                    return;
                }

                try {
                    mConnectSDKManager.togglePlayback();
                    // The spinner is shown right after the toggle is sent. It stays until a
                    // playerStateChanged callback redraws the button, and every state except
                    // Buffering hides it again.
                    setLoadingVisibility(true);
                } catch (Exception e) {
                    setLoadingVisibility(false);
                    LogUtils.LOGE(TAG, "Failed to toggle playback due to network issues", e);
                }
            }
        });

        // One listener serves the icon, the title and the text container, so a tap on any of them
        // opens the controller activity.
        CustomOnClickListener listener = new CustomOnClickListener();
        mIcon.setOnClickListener(listener);
        mTitle.setOnClickListener(listener);
        mTextContainer.setOnClickListener(listener);
    }

    private void loadViews(View controlView) {
        mIcon = (ImageView) controlView.findViewById(R.id.iconView);
        mIconContainer = controlView.findViewById(R.id.iconContainer);
        mPausePlay = (ImageView) controlView.findViewById(R.id.playPauseView);
        mTitle = (TextView) controlView.findViewById(R.id.titleView);
        mSubTitle = (TextView) controlView.findViewById(R.id.subTitleView);
        mLoading = (ProgressBar) controlView.findViewById(R.id.loadingView);
        mEmptyText = (TextView) controlView.findViewById(R.id.emptyView);
        mTextContainer = controlView.findViewById(R.id.textContainer);
    }

    /**
     * Calls the superclass dismiss directly, bypassing the overridden {@link #dismiss()}.
     */
    private void callRealSuperDismiss() {
        super.dismiss();
    }

    /**
     * Dismisses the dialog unless the current casting device is an LG receiver.
     */
    @Override
    public void dismiss() {
        // Any outside call to dismiss() lands here, so the dialog stays open for ReceiverType.LG.
        // Its own buttons, outside taps and the controller launch close it through
        // callRealSuperDismiss instead.
        if (CastLaunchManager.getInstance().getCastingDevice() != ReceiverType.LG) {
            callRealSuperDismiss();
        }
    }

    /**
     * An ACTION_DOWN outside the decor view's hit rect closes the dialog even for ReceiverType.LG,
     * and the event is still passed on to the superclass. With no window the rect stays empty, so
     * every down event closes the dialog.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        if (getWindow() != null) {
            getWindow().getDecorView().getHitRect(dialogBounds);
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
                callRealSuperDismiss();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Launches the controller activity, then in finally both dismisses and cancels the dialog,
     * whether or not the launch threw. Does nothing when mContext or the manager is null.
     */
    private class CustomOnClickListener implements View.OnClickListener {

        @Override
        public void onClick( View v ) {
            if (mContext != null && mConnectSDKManager != null) {
                try {
                    CastLaunchManager.getInstance().launchControllerActivity(mContext, false);
                } catch (Exception e) {
                    LogUtils.LOGE(TAG, "Failed to Conn SDK launchControllerActivity due to network issues", e );
                } finally {
                    callRealSuperDismiss();
                    cancel();
                }
            }
        }
    }
}
