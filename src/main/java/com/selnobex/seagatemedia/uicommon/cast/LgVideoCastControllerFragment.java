/*
 * Drives a cast playback screen: the host activity, cast to LgVideoCastController, draws the UI,
 * while a ConnectSDKManager from CastLaunchManager supplies the connected device, playback status
 * and remote media. onAttach binds the controller and reads the selected media from the arguments.
 * onActivityCreated, onResume and onConfigurationChanged then redraw metadata, artwork and player
 * state, and can close the activity once the device or media is gone. Play/pause, seek and skip
 * send commands through the manager and show a pending state until one of the reused response
 * listeners applies a new state or restores the old one. mIsFresh keeps a newly opened screen from
 * closing before playback has been seen.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.libraries.cast.companionlibrary.cast.player.OnVideoCastControllerListener;
import com.google.android.libraries.cast.companionlibrary.utils.FetchBitmapTask;
import com.google.android.libraries.cast.companionlibrary.utils.LogUtils;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.List;

public class LgVideoCastControllerFragment extends Fragment implements OnVideoCastControllerListener {

    protected static final String EXTRAS = "extras";
    protected static final String TAG = LogUtils.getLogTag(LgVideoCastControllerFragment.class);
    /**
     * Static, so it is shared by every instance; onAttach resets it to false.
     */
    protected static boolean sDialogCanceled = false;
    protected Handler mHandler;
    protected LgVideoCastController mCastController;
    protected UrlAndBitmap mUrlAndBitmap;
    /**
     * Stays true until a playing, paused or pending state is seen or the fragment pauses. While it
     * is true, onResume neither closes the screen nor refreshes it, and a Finished status does not
     * close it.
     */
    protected boolean mIsFresh = true;
    protected FetchBitmapTask mImageAsyncTask;
    protected MediaInfo mSelectedMedia;
    protected OverallState mOverallState = OverallState.UNKNOWN;
    protected MediaControl.PlayStateStatus mMediaStatus;
    /**
     * Last player-state int pushed to the controller. Calls compare against it so an unchanged
     * state is not re-sent, and it is set to 4 while a command waits for its reply.
     */
    protected int mPlaybackState;
    protected ConnectSDKManager mLgCastManager;
    /**
     * Each listener is a single instance, created lazily by a synchronized getter below. A newer
     * request overwrites the states stored for one still in flight.
     */
    protected PlayPauseControlsResponseListener playPauseControlsResponseListener;
    protected SeekControlsResponseListener seekControlsResponseListener;
    protected NextPrevResponseListener nextPrevResponseListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        sDialogCanceled = false;
        // Throws ClassCastException if the host activity does not implement LgVideoCastController.
        mCastController = (LgVideoCastController) activity;
        mHandler = new Handler();
        mLgCastManager = CastLaunchManager.getInstance().getConnectSDKManager(activity.getApplicationContext());
        Bundle args = getArguments();
        // newInstance sets no arguments when its wrapper is null, so a missing Bundle and a
        // missing EXTRAS entry both lead to a null wrapper here.
        Bundle mediaWrapper = args != null ? args.getBundle(EXTRAS) : null;
        mSelectedMedia = Utils.bundleToMediaInfo(mediaWrapper);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment survives activity recreation with its fields, such as the image
        // cache and listeners, intact; onAttach still rebinds mCastController to the new activity.
        setRetainInstance(true);
        // The start-cast preference is read and then cleared, so only the first creation after it
        // is set forces mIsFresh to true.
        if (ServiceLocator.get(AppPreferences.class).isStartCastActivity()) {
            mIsFresh = true;
        }
        ServiceLocator.get(AppPreferences.class).setStartCastActivity(false);
        mOverallState = OverallState.PLAYBACK;
        updateMetadata();
        updateClosedCaptionState();
    }

    private void updateClosedCaptionState() {
        // Always pushes the fixed value 2; the shown code has no other caption handling.
        mCastController.setClosedCaptionState(2);
    }

    private void updateOverallState() {
        switch (mOverallState) {
        }
    }

    private void updateMetadata() {
        // With no media, showImage(null) still runs before the early return, so the default
        // thumbnail replaces any earlier artwork.
        Uri albumArtUrl = mSelectedMedia != null ? Utils.getImageUri(mSelectedMedia, 1) : null;
        showImage(albumArtUrl);

        if (mSelectedMedia == null) return;
        MediaMetadata mm = mSelectedMedia.getMetadata();

        String title = mm.getString("com.google.android.gms.cast.metadata.TITLE");
        mCastController.setTitle(title != null ? mm.getString("com.google.android.gms.cast.metadata.TITLE") : "");
        // Every item is reported as not live.
        mCastController.adjustControllersForLiveStream(false);
    }

    private void updatePlayerStatus() {
        // The status is read twice: once as the int form passed to the controller, and once stored
        // raw in mMediaStatus.
        int state = mCastController.convertPlayStateStatusToPlayerState(mLgCastManager.getPlaybackStatus());
        mMediaStatus = mLgCastManager.getPlaybackStatus();
        LogUtils.LOGD(TAG, "updatePlayerStatus(), state: " + state);
        // Without selected media, neither the subtitle nor the playback state is updated.
        if (mSelectedMedia == null) return;
        mCastController.setStreamType(mSelectedMedia.getStreamType());
        // State 4 shows the loading subtitle. Every other state names the connected device, when
        // there is one.
        if (state == 4) {
            mCastController.setSubTitle(getString(R.string.ccl_loading));
        } else if (mLgCastManager.getConnectedDevice() != null) {
            mCastController.setSubTitle(getString(R.string.ccl_casting_to_device, mLgCastManager.getConnectedDevice().getFriendlyName()));
        }
        // States 2, 3 and 4 clear mIsFresh and push the state only when it differs from
        // mPlaybackState. State 1 leaves mIsFresh alone and inspects the raw status instead.
        switch (state) {
            case 1:
                MediaControl.PlayStateStatus reason = mLgCastManager.getPlaybackStatus();
                LogUtils.LOGD(TAG, "Idle Reason: " + reason);

                // Example: with status Idle, no remote media and a selected stream type other than
                // 2, the activity closes; with remote media present, state 1 is pushed once.
                switch (reason) {
                    case Unknown:
                    case Idle:
                        if (mLgCastManager.getRemoteMediaInformation() != null || (mSelectedMedia != null && mSelectedMedia.getStreamType() == 2)) {
                            if (mPlaybackState != 1) {
                                mPlaybackState = 1;
                                mCastController.setPlaybackStatus(mPlaybackState);
                            }
                        } else mCastController.closeActivity();
                        return;

                    case Finished:
                        // Finished closes the screen only when it is no longer fresh and the
                        // receiver reports no media, so a stale Finished does not close a newly
                        // opened screen.
                        if (!mIsFresh && mLgCastManager.getRemoteMediaInformation() == null)
                            mCastController.closeActivity();
                        return;

                    case Playing:
                    case Paused:
                    default:
                        return;
                }
            case 2:
                mIsFresh = false;
                if (mPlaybackState != 2) {
                    mPlaybackState = 2;
                    mCastController.setPlaybackStatus(mPlaybackState);
                }
                break;
            case 3:
                mIsFresh = false;
                if (mPlaybackState != 3) {
                    mPlaybackState = 3;
                    mCastController.setPlaybackStatus(mPlaybackState);
                }
                break;
            case 4:
                mIsFresh = false;
                if (mPlaybackState != 4) {
                    mPlaybackState = 4;
                    mCastController.setPlaybackStatus(mPlaybackState);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.LOGD(TAG, "onDestroy()");
        // Pending handler work and the cached bitmap are released before the superclass tears the
        // fragment down.
        cleanup();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // When the receiver is playing or paused, its media replaces the selection, and a
            // non-null result clears mIsFresh.
            if (mLgCastManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Paused
                    || mLgCastManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Playing) {
                mSelectedMedia = mLgCastManager.getRemoteMediaInformation();
                if (mSelectedMedia != null && TextUtils.equals(mSelectedMedia.getContentId(), mLgCastManager.getRemoteMediaInformation().getContentId())) {
                    mIsFresh = false;
                }
            }
            boolean deviceConnected;
            boolean remoteMediaInfoEmpty;
            boolean playbackFinishedOrIdle;
            boolean closeActivity;
            deviceConnected = mLgCastManager.getConnectedDevice() != null && mLgCastManager.getConnectedDevice().isConnected();
            remoteMediaInfoEmpty = mLgCastManager.getRemoteMediaInformation() == null;
            playbackFinishedOrIdle = mLgCastManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Idle || mLgCastManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Finished;
            // The screen should close when the device is gone, or when the receiver has no media
            // and is idle or finished. A fresh screen stays open either way, and the refresh below
            // is skipped too, since it also needs mIsFresh to be false.
            closeActivity = !deviceConnected || (remoteMediaInfoEmpty && playbackFinishedOrIdle);
            if (closeActivity && !mIsFresh) {
                mCastController.closeActivity();
                return;
            }

            mMediaStatus = mLgCastManager.getPlaybackStatus();
            if (!mIsFresh) {
                // updatePlayerStatus still sees the previous selection. The remote media replaces
                // it only afterwards, and the metadata is then redrawn from it.
                updatePlayerStatus();
                mSelectedMedia = mLgCastManager.getRemoteMediaInformation();
                updateClosedCaptionState();
                updateMetadata();
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to get media information or status of media playback", e);
        }
    }

    @Override
    public void onPause() {
        // Once paused, the screen is no longer fresh, so the next onResume may close it or refresh
        // it from the receiver.
        mIsFresh = false;
        super.onPause();
    }

    public static LgVideoCastControllerFragment newInstance(Bundle wrapper) {
        LgVideoCastControllerFragment f = new LgVideoCastControllerFragment();
        Bundle b = new Bundle();
        // A null wrapper leaves the fragment with no arguments at all.
        if (wrapper != null) {
            b.putBundle(EXTRAS, wrapper);
            f.setArguments(b);
        }
        return f;
    }

    private void showImage(Uri url) {
        // With no URL the default thumbnail is shown. If that throws, the exception is logged and
        // the large album-art placeholder is tried instead.
        if (url == null) {
            try {
                setDefaultThumbs();
            } catch (Exception e) {
                LogUtils.LOGD(TAG, e.toString());
                mCastController.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.album_art_placeholder_large));
            }
            return;
        }
        // A cached bitmap for the same URI is reused without a new fetch.
        if (mUrlAndBitmap != null && mUrlAndBitmap.isMatch(url)) {
            mCastController.setImage(mUrlAndBitmap.mBitmap);
            return;
        }

        // Clears the cache and cancels any fetch in flight before starting a new one, so
        // mImageAsyncTask always refers to the newest request.
        mUrlAndBitmap = null;
        if (mImageAsyncTask != null) {
            mImageAsyncTask.cancel(true);
        }
        // The bitmap is requested at the full display size.
        Point screenSize = Utils.getDisplaySize(getActivity());
        int width = screenSize.x;
        int height = screenSize.y;
        mImageAsyncTask = new FetchBitmapTask(width, height, false) {
            @Override
            protected void onPostExecute(Bitmap image) {
                // A fetched image is cached even if its task was cancelled, but it is shown only
                // if the task was not cancelled. A null result falls back to the default
                // thumbnail.
                if (image != null) {
                    mUrlAndBitmap = new UrlAndBitmap();
                    mUrlAndBitmap.mBitmap = image;
                    mUrlAndBitmap.mUrl = url;
                    if (!isCancelled()) {
                        mCastController.setImage(image);
                    }
                } else {
                    try {
                        setDefaultThumbs();
                    } catch (Exception e) {
                        LogUtils.LOGD(TAG, e.toString());
                    }
                }
                // Only the tracked task clears the field, so a replaced task that finishes late
                // does not drop the newer one.
                if (this == mImageAsyncTask) {
                    mImageAsyncTask = null;
                }
            }

        };
        mImageAsyncTask.execute(url);
    }

    private void setDefaultThumbs() {
        mCastController.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_video_thumb));
        // Passes the colour resource id itself to the controller.
        mCastController.setBackgroundColor(R.color.seagate_magenta);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops any artwork fetch when the screen is no longer visible; the next showImage call
        // starts a new one.
        if (mImageAsyncTask != null) {
            mImageAsyncTask.cancel(true);
            mImageAsyncTask = null;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            // Seeks only when a device is connected and the manager reports seek capability. The
            // target is the seek bar's progress, passed unchanged.
            if (mLgCastManager.getConnectedDevice() != null && mLgCastManager.hasSeekCapability()) {
                int pos = seekBar.getProgress();

                // In states 2 and 3, state 4 is shown while the seek is pending, and the listener
                // puts oldStatus back on success or error. Example: 3 shows 4, then returns to 3
                // on the reply.
                int oldStatus = mPlaybackState;
                if (mPlaybackState == 2 || mPlaybackState == 3) {
                    mPlaybackState = 4;
                    mCastController.setPlaybackStatus(mPlaybackState);
                }
                mLgCastManager.seek(pos, getSeekControlsResponseListener(oldStatus));
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Failed to complete seek", e);
        }
    }

    /**
     * Reuses one listener and only updates the state it will restore.
     */
    protected synchronized SeekControlsResponseListener getSeekControlsResponseListener(int oldStatus) {
        if (seekControlsResponseListener == null) {
            seekControlsResponseListener = new SeekControlsResponseListener(oldStatus);
        } else {
            seekControlsResponseListener.setPlaybackStateBeforeControl(oldStatus);
        }
        return seekControlsResponseListener;
    }

    /**
     * Toggle play/pause payback + set the state in the UI
     */
    @Override
    public void onPlayPauseClicked(View v) {
        boolean connected = mLgCastManager.isConnected();
        LogUtils.LOGD(TAG, "isConnected returning: " + connected);
        if (connected)
            togglePlayback();
    }

    /**
     * Sends a play or pause request for the current state and shows the
     * loading state in the UI until the request completes.
     */
    private void togglePlayback() {
        // The state is derived again from the manager rather than taken from mPlaybackState, so
        // the toggle acts on the receiver's latest status.
        MediaControl.PlayStateStatus status = mLgCastManager.getPlaybackStatus();
        mPlaybackState = mCastController.convertPlayStateStatusToPlayerState(status);
        int oldStatus = mPlaybackState;
        if (mLgCastManager.getMediaControl() != null) {
            switch (mPlaybackState) {
                // Example for state 1: any status other than Finished sends play and expects 2;
                // Finished sends pause and expects 3.
                case 1:
                    if (status != MediaControl.PlayStateStatus.Finished) {
                        mLgCastManager.getMediaControl().play(getPlayPauseControlsResponseListener(oldStatus, 2));
                    } else {
                        mLgCastManager.getMediaControl().pause(getPlayPauseControlsResponseListener(oldStatus, 3));
                    }
                    // Each command leaves state 4 shown until its listener applies the next state
                    // or restores the old one.
                    mPlaybackState = 4;
                    break;
                case 2:
                    mLgCastManager.getMediaControl().pause(getPlayPauseControlsResponseListener(oldStatus, 3));
                    mPlaybackState = 4;
                    break;
                case 3:
                    mLgCastManager.getMediaControl().play(getPlayPauseControlsResponseListener(oldStatus, 2));
                    mPlaybackState = 4;
                    break;
                // While a command is pending, no new one is sent.
                case 4:
                    mPlaybackState = 4;
                    mCastController.setPlaybackStatus(mPlaybackState);
                    break;
                default:
                    break;
            }
        }
        // This also runs when there is no media control, pushing the freshly derived state.
        mCastController.setPlaybackStatus(mPlaybackState);
    }

    @Override
    public void onTracksSelected(List<MediaTrack> tracks) {

    }

    /**
     * Called when the configuration changes
     */
    @Override
    public void onConfigurationChanged() {
        // Redraws metadata before the player status, then enables or disables the controls
        // according to the connection.
        updateOverallState();
        updateMetadata();
        updatePlayerStatus();
        mCastController.updateControllersStatus(mLgCastManager.isConnected());
    }

    private void cleanup() {
        // Drops every pending callback and message on the handler. Nulling the bitmap makes the
        // cache stop matching; the fetch task itself is cancelled in onStop.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mUrlAndBitmap != null) {
            mUrlAndBitmap.mBitmap = null;
        }
    }

    @Override
    public void onSkipNextClicked(View v) {
        if (mLgCastManager.isConnected()) {
            // Skipping goes through the device's PlaylistControl capability. Without it nothing is
            // sent and no loading indicator appears.
            PlaylistControl playListControl = mLgCastManager.getConnectedDevice().getCapability(PlaylistControl.class);
            if (playListControl != null) {
                mCastController.showLoading(true);
                playListControl.next(getNextPrevResponseListener());
            }
        }
    }

    @Override
    public void onSkipPreviousClicked(View v) {
        if (mLgCastManager.isConnected()) {
            PlaylistControl playListControl = mLgCastManager.getConnectedDevice().getCapability(PlaylistControl.class);
            if (playListControl != null) {
                mCastController.showLoading(true);
                playListControl.previous(getNextPrevResponseListener());
            }
        }
    }

    /**
     * Caches the last fetched image with its URI. A match needs a non-null bitmap, so cleanup's
     * nulling of mBitmap invalidates the cache.
     */
    private class UrlAndBitmap {
        private Uri mUrl;
        private Bitmap mBitmap;

        private boolean isMatch(Uri url) {
            return url != null && mBitmap != null
                    && url.equals(mUrl);
        }
    }

    protected static enum OverallState {PLAYBACK, UNKNOWN}

    protected synchronized NextPrevResponseListener getNextPrevResponseListener(){
        if(nextPrevResponseListener == null){
            nextPrevResponseListener = new NextPrevResponseListener();
        }
        return nextPrevResponseListener;
    }

    /**
     * Reuses one listener and overwrites both the state to restore on error and the state to apply
     * on success.
     */
    protected synchronized PlayPauseControlsResponseListener getPlayPauseControlsResponseListener(int currentState,int nextState) {
        if (playPauseControlsResponseListener == null) {
            playPauseControlsResponseListener = new PlayPauseControlsResponseListener(currentState, nextState);
        } else {
            playPauseControlsResponseListener.setPlaybackStates(currentState, nextState);
        }
        return playPauseControlsResponseListener;
    }

    /**
     * Success and error are handled the same way: both restore the state captured before the seek.
     */
    protected class SeekControlsResponseListener implements ResponseListener<Object> {
        private int playbackStateBeforeControl;

        public SeekControlsResponseListener(int currentState) {
            playbackStateBeforeControl = currentState;
        }

        public void setPlaybackStateBeforeControl(int playbackState) {
            playbackStateBeforeControl = playbackState;
        }

        @Override
        public void onSuccess(Object object) {
            if (mCastController != null) {
                mPlaybackState = playbackStateBeforeControl;
                mCastController.setPlaybackStatus(mPlaybackState);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (mCastController != null) {
                mPlaybackState = playbackStateBeforeControl;
                mCastController.setPlaybackStatus(mPlaybackState);
            }
        }
    }

    /**
     * On success the expected next state is applied; on error the prior state is restored. Either
     * way the manager's cached play status is set from that int, so later reads of the status
     * match the UI.
     */
    protected class PlayPauseControlsResponseListener implements ResponseListener<Object> {
        private int playbackStateBeforeControl;
        private int playbackStateNext;

        public PlayPauseControlsResponseListener(int currentState,int nextState) {
            playbackStateBeforeControl = currentState;
            playbackStateNext = nextState;
        }

        public void setPlaybackStates(int currentState, int nextState) {
            playbackStateBeforeControl = currentState;
            playbackStateNext = nextState;
        }

        @Override
        public void onSuccess(Object object) {
            if (mCastController != null) {
                mPlaybackState = playbackStateNext;
                mLgCastManager.updateCurrentPlayStateStatus(MediaControl.PlayStateStatus.convertPlayerStateToPlayStateStatus(mPlaybackState));
                mCastController.setPlaybackStatus(mPlaybackState);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (mCastController != null) {
                mPlaybackState = playbackStateBeforeControl;
                mLgCastManager.updateCurrentPlayStateStatus(MediaControl.PlayStateStatus.convertPlayerStateToPlayStateStatus(mPlaybackState));
                mCastController.setPlaybackStatus(mPlaybackState);
            }
        }
    }

    /**
     * Only hides the loading indicator shown by the skip handlers; the playback state waits for
     * the next status update.
     */
    protected class NextPrevResponseListener implements ResponseListener<Object> {
        @Override
        public void onSuccess(Object object) {
            if (mCastController != null) {
                mCastController.showLoading(false);
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            if (mCastController != null) {
                mCastController.showLoading(false);
            }
        }
    }
}
