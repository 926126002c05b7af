/*
 * Plays one chosen video, or a static playlist shared by every instance, inside an embedded video
 * view. For each item it picks one of four routes: direct playback, a local stream proxy, a
 * download-and-play proxy manager, or an external app. onCreate builds the player. onResume
 * resolves the current item from the intent or the playlist index and starts playback. Next and
 * previous buttons, completion and error callbacks all go through playNextOrPrev, which moves the
 * static index and calls playVideo again. The playlist, its index, the proxy manager and the
 * progress dialog are static, so they outlive one activity; onDestroy resets the index and tears
 * the proxy manager down. Template updates refill the playlist and cast callbacks hand playback
 * over to the cast launcher.
 */
package com.selnobex.seagatemedia.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.business.receivers.HeadsetIntentReceiver;
import com.selnobex.seagatemedia.business.service.AlbumCallbackRegistry;
import com.selnobex.seagatemedia.business.service.ItemSelection;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.business.service.MusicServiceConnector;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.proxymanager.ProxyManager;
import com.selnobex.seagatemedia.data.stream.ConnectionListener;
import com.selnobex.seagatemedia.data.stream.StreamProxy;
import com.selnobex.seagatemedia.BusEvents.UiEvent;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.dialogs.CustomActionDialog;
import com.selnobex.seagatemedia.ui.views.BufferingLayout;
import com.selnobex.seagatemedia.ui.views.EnhancedVideoView;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.CastRouteActionProvider;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.apache.http.client.HttpClient;

@SuppressWarnings("deprecation")
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, EnhancedVideoView.ExternalPlayStateListener {

	/**
	 * 30 * 1024 * 1024 is 31,457,280 bytes. A file must be strictly larger than this, along with
	 * the other conditions in shouldUseStreamAndDownload, to take the download-and-play route.
	 * onPause also uses it to decide whether it should pause the view itself.
	 */
	public static final long MIN_VIDEO_SIZE_FOR_DOWNLOAD_AND_PLAY = 30 * 1024 * 1024L;
    /**
     * Compared with playList.size() - currentVideoIndex in playNextOrPrev. Example: with 25 items,
     * moving the index to 16 leaves 9, which is under 10, so loadMore requests the next page.
     */
    private static final int THRESHOLD = 10; // remaining playlist items that trigger loading more data

	/**
	 * Static, so it is shared by all instances and survives between launches. onCreate replaces it
	 * when a playlist id is given, onTemplateChanged replaces it with each accepted list, and
	 * clearPlaylist empties it.
	 */
	private static final List<VideoItem> playList = new ArrayList<VideoItem>();

	/**
	 * Position in playList of the item being played. It is static, reset to 0 in onDestroy, and
	 * wraps around at both ends in playNextOrPrev.
	 */
	private static int currentVideoIndex;

    /**
     * The bundle last sent with UI_CURRENT_DATA_NEEDED or UI_DATA_SEARCH. loadMore resends it to
     * ask for more data, and onTemplateChanged reads the search criteria from it.
     */
    private Bundle currentBundle;
	/**
	 * Paging info from the last accepted template update; loadMore stops requesting once it
	 * reports the last page.
	 */
	private LoadInfo currentLoadInfo;
    /**
     * Set when the launch bundle carries search criteria. While it is set, isPrevAndNextSupported
     * always returns false.
     */
    private boolean isSearch;
    /**
     * Ordinal of the content list type that was requested; template updates carrying any other
     * type are ignored.
     */
    private int currentDataType;
	
	/**
	 * Static, so it lives beyond this activity until stopProxyManager releases it and sets it to
	 * null. Null means no download-and-play session, which onPause, onResume, onVideoStart and the
	 * position timer all check.
	 */
	private static ProxyManager proxyManager;
    /**
     * Static; dismissProgressDialog closes it, and that runs whenever the position timer starts or
     * stops.
     */
    private static ProgressDialog progressDialog;

	/**
	 * Set by every dispatchUiEvent and cleared when a matching list update arrives, so
	 * playNextOrPrev does not fire a second data request while one is in flight.
	 */
	private boolean isLoadingData;
	/**
	 * Mirrors window focus; hideSystemUI changes the fullscreen window flags only while this is
	 * true.
	 */
	private boolean isInFocus;
	/**
	 * Remembers which system UI state to reapply when the window regains focus.
	 */
	private boolean mustShowSystemUI;
	/**
	 * True when the activity was launched with a starting item. playNextOrPrev clears it and
	 * removes that extra, so later resumes follow the playlist index instead.
	 */
	private boolean isSinglePlay;
	/**
	 * Set when an external app was launched. onResume then shows the done-or-next dialog instead
	 * of replaying, and error-path dialogs return early while it is set.
	 */
	private boolean wasExternalPlayerUsed;
	/**
	 * True for a selection flagged as a custom list; template updates never replace such a
	 * playlist.
	 */
	private boolean isCustomList;

	/**
	 * Becomes true when the view reports a pause. The playback paths use it to reopen a video
	 * paused, and it is handed to the proxy manager.
	 */
	@RuntimeMarker
	private boolean wasPaused;
    
    /**
     * Recreated and added to the container by createVideoPlayer.
     */
    private EnhancedVideoView videoView;
    private MediaController mediaController;
    /**
     * Runs once per second during download-and-play playback; see startVideoPositionRetrieveTimer.
     */
    private Timer videoPositionTimer;
    private ProgressBar bufferingProgressBar;
    /**
     * Created in onCreate on the UI thread and passed to the proxy manager when download-and-play
     * starts.
     */
    private Handler mHandler;
	private HeadsetIntentReceiver mHeadsetReceiver;
	private HandleHeadsetChange mHandlerHeadsetChange;
    /**
     * Read from preferences on each resume. A native-format item plays in the embedded view only
     * when this is true; otherwise an external app is looked up.
     */
    private boolean isDefaultPlayerUsage;
    private VideoItem currentVideoItem;
    private LinearLayout videoViewContainer;
    private CustomActionDialog dialog;
    private PhoneCallListener phoneCallListener;
    private MediaRouteActionProvider mediaRouteProvider;
    private MenuItem mCastButton;
    private BusinessManager mBusinessLogic;
    /**
     * Local stream proxy. startStreamProxyForUrl creates and starts it on first use and then
     * reuses it; onDestroy stops it if it is running.
     */
    private StreamProxy proxy;
	/**
	 * Computed once in onCreate: the download-and-play preference must be on, and either the
	 * connection is remote or one of the isTappin / isWanCumulus sources is active.
	 */
	private boolean isDPEnabled;
    private BufferingLayout dldBuffering;
    /**
     * Set when a template update reports the network as OFF. onError then skips the
     * unsupported-format dialog on the proxy-manager path.
     */
    private boolean connectivityLost = false;

	/**
	 * Because the list is static, this drops items left over from an earlier session.
	 */
	public static void clearPlaylist(){
		playList.clear();
	}

    /**
     * The bundle extras are copied first and the start item is added afterwards, so a
     * "dataItemToStartWith" entry in the bundle is overwritten. initPlaybackData reads the
     * data-type and sorting keys from these extras to request the list.
     */
    public static void show(Context context, VideoItem videoItem, Bundle bundle){
        Intent intentShow = new Intent(context, VideoPlayerActivity.class);
        intentShow.putExtras(bundle);
        intentShow.putExtra("dataItemToStartWith", videoItem);
        context.startActivity(intentShow);
    }


    /**
     * Single item with no list request; initPlaybackData marks it as single play.
     */
    public static void show(Context context, VideoItem videoItem) {
        Intent intentShow = new Intent(context, VideoPlayerActivity.class);
        intentShow.putExtra("dataItemToStartWith", videoItem);
        context.startActivity(intentShow);
    }

    /**
     * Carries only the id. onCreate looks up the selection in AlbumCallbackRegistry and fills the
     * playlist from it.
     */
    public static void show(Context context, Integer playlistId) {
        Intent intentShow = new Intent(context, VideoPlayerActivity.class);
        intentShow.putExtra("currentPlaylistId", playlistId);
        context.startActivity(intentShow);
    }

    public MediaController getCustomMediaController() {
		return mediaController;
	}

	public BufferingLayout getDldBuffering() {
		return dldBuffering;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The overlay action bar feature has to be requested before the content view is set, which
        // is why this comes before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);

        mBusinessLogic = ServiceLocator.<BusinessManager> get(BusinessManager.class);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.transparent_white_hex_3));

		// Without the mandatory permissions the request is shown and finish is called, but the
		// rest of onCreate still runs in this call.
		if (!PermissionManager.hasMandatoryPermissions()) {
			onMandatoryPermissionRequired(PermissionGroup.PHONE);
		}
		
        mHandler = new Handler();
        boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
        boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();

        isDPEnabled = ServiceLocator.<AppPreferences> get(AppPreferences.class).isDownloadAndPlayEnabled()
                && (mBusinessLogic.appState.isRemoteConnection() || usingTappin || usingWanCumulus);

        // Sets the shared image cache inactive while the player is starting.
        ServiceLocator.<ConnectorImageCache> get(ConnectorImageCache.class).setActive(false);
        
        // Periodic background tasks are suspended here. onDestroy resumes them, unless a transfer
        // stop is pending, in which case it performs that stop instead.
        if (mBusinessLogic.getTaskScheduler() != null) {
			mBusinessLogic.getTaskScheduler().suspend();
		}
        // Sends the music service the "cannot grab focus" action while video plays; onPause and
        // onDestroy send the opposite value. Nothing is sent unless the service is connected.
        setMusicServiceAudioFocus(false);
        // The handler must exist before the receiver is registered, because the receiver is
        // constructed with it.
        createHandlerHeadsetChange();
        registerHeadsetReceiver();
        wasPaused = false;
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.videoplayer_layout);

        videoViewContainer = (LinearLayout) findViewById(R.id.surface);
        dldBuffering = (BufferingLayout) findViewById(R.id.bufferingLayout);

        AlbumCallbackRegistry albumCallbackRegistry = ServiceLocator.<AlbumCallbackRegistry>get(AlbumCallbackRegistry.class);

        // -1 means there is no playlist id. In that case isCustomList is false and the static
        // playlist keeps whatever it already holds.
        int currentPlayListId = getIntent().getIntExtra("currentPlaylistId", -1);

        if (currentPlayListId != -1) {
            // The list is cleared before the lookup. An unknown id, which gives a null selection,
            // therefore leaves an empty playlist and no current item until onResume.
            playList.clear();
            ItemSelection<VideoItem> selection = albumCallbackRegistry.getSelection(currentPlayListId);

            if (selection != null) {
                isCustomList = selection.isCustomList();
                playList.addAll(selection.getItems());
                currentVideoItem = selection.getCurrentItem();
                isSinglePlay = false;
            }
        } else {
            isCustomList = false;
        }

        bufferingProgressBar = (ProgressBar) findViewById(R.id.bufferingProgressBar);

        // Must come after setContentView and the progress bar lookup, because createVideoPlayer
        // fills the container and may hide the progress bar.
        createVideoPlayer();

		registerCastListener();

		registerIncomingCallListener();
    }

	/*
		Invalidates the options menu on cast connection changes and casts the current video
		once the receiver application is connected.
	 */
	VideoCastConsumer mCastConsumer = new VideoCastConsumerImpl() {

		@Override
		public void onFailed(int resourceId, int statusCode) {
			// A resource id of 0 or less has no string behind it, so a fixed text is logged
			// instead.
			String reason = resourceId > 0 ? getString(resourceId) : "Not Available";
			Log.e("TAG", "Action failed, reason:  " + reason + ", status code: " + statusCode);

		}

		@Override
		public void onConnectivityRecovered() {
		}

		@Override
		public void onCastAvailabilityChanged(boolean castPresent) {
		}

		@Override
		public void onConnectionSuspended(int cause) {
			Log.d("TAG", "onConnectionSuspended() was called with cause: " + cause);
		}

		@Override
		public void onApplicationConnected(ApplicationMetadata selectedDevice,
										   String sessionId, boolean wasLaunched) {

			// Refreshing the menu lets onPrepareOptionsMenu update the cast button for the new
			// connection.
			invalidateOptionsMenu();

			// May finish this activity once the cast launcher accepts the video.
			castCurrentVideo();
		}

		@Override
		public void onDisconnected() {
			invalidateOptionsMenu();
		}
	};

	/**
	 * Only onDeviceReady acts, by casting the current video; the other callbacks do nothing. It is
	 * added in onCreate and removed in onDestroy.
	 */
	ConnectSDKManagerListener connectListener = new ConnectSDKManagerListener() {
		@Override
		public void playerStateChanged(MediaControl.PlayStateStatus state) {

		}

		@Override
		public void onDeviceReady(ConnectableDevice device) {
			castCurrentVideo();

		}

		@Override
		public void onDeviceDisconnected(ConnectableDevice connectedDevice) {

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
	 * Only the device-manager listener is added here; the cast consumer is added in onResume.
	 */
	private void registerCastListener() {
		connectSDKManager.addManagerListener(connectListener);
	}

	/**
	 * Removes the cast consumer, decrements the UI counter incremented in onResume, and removes
	 * the device listener added in onCreate.
	 */
	private void unRegisterCastListener() {
		videoCastManager.removeVideoCastConsumer(mCastConsumer);
		videoCastManager.decrementUiCounter();
		connectSDKManager.removeManagerListener(connectListener);
	}

	/**
	 * PhoneCallListener pauses playback when the phone rings and resumes it when the line goes
	 * idle.
	 */
	private void registerIncomingCallListener() {
		phoneCallListener = new PhoneCallListener();
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tManager != null) {
			tManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * LISTEN_NONE with the same listener instance stops its call-state callbacks.
	 */
	private void unregisterIncomingCallListener() {
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tManager != null) {
			tManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		}
	}


	private void setMusicServiceAudioFocus(boolean canGrabAudioFocus) {
		if (ServiceLocator.<MusicServiceConnector> get(MusicServiceConnector.class).isConnected()) {
			Intent audioFocusIntent = new Intent(this, MusicPlaybackService.class);
			// The flag picks one of two action codes understood by MusicPlaybackService: true in
			// onPause and onDestroy, false in onCreate and onResume.
			audioFocusIntent.putExtra("extra_action", canGrabAudioFocus ? 50006 : 50005);
			startService(audioFocusIntent);
		}
	}

	/**
     * Creates video player instance.
     */
    private void createVideoPlayer() {
    	// A fresh view each time; the container is emptied first so only one view is ever
    	// attached.
    	videoView = new EnhancedVideoView(this);
        videoViewContainer.removeAllViews();
        videoViewContainer.addView(videoView);

        mediaController = new CustomMediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setExternalPlayStateListener(this);
        // Next and previous buttons appear only for a playlist of more than one item outside a
        // search. onTemplateChanged sets them again after a refill.
        if (isPrevAndNextSupported()) {
            // MediaController takes the next listener first and the previous listener second.
            mediaController.setPrevNextListeners(new Next(), new Prev());
        }

        videoView.setMediaController(mediaController);

        // With download-and-play the embedded spinner stays hidden from the start.
        if(isDPEnabled){
        	bufferingProgressBar.setVisibility(View.GONE);
        }

        // Completion, error and prepared callbacks. The download-and-play route removes them while
        // the proxy manager drives the view, and stopProxyManager puts them back.
        setPlayerStateListener();
        setBufferingPlayerStateListeners();
    }

    /**
     * The info listener drives the buffering spinner in onInfo; onDestroy removes it.
     */
    private void setBufferingPlayerStateListeners() {
        if (videoView != null) {
            videoView.setOnInfoListener(this);
        }
    }

    private void resetBufferingPlayerStateListeners() {
        if (videoView != null) {
            videoView.setOnInfoListener(null);
        }
    }

    private void setPlayerStateListener() {
        if(videoView != null){
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnPreparedListener(this);
        }
    }

    private void resetPlayerStateListener() {
        if (videoView != null) {
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
        }
    }

    @Override
    public void onVideoPause() {
        wasPaused = true;
    }

    @Override
    public void onVideoStart() {
        // A start always clears the paused flag. The position timer is used only while a proxy
        // manager exists, and restarting it cancels any earlier timer so at most one runs.
        wasPaused = false;
        if(proxyManager != null) {
            stopVideoPositionRetrieveTimer();
            startVideoPositionRetrieveTimer();
        }
    }

    @Override
    public void onVideoStopPlayback() {
        wasPaused = false;
        stopVideoPositionRetrieveTimer();
        // Each stop sends the same playback interaction event to the primary tracker, the event
        // tracker and the custom-event logger.
        ServiceLocator.<TrackerHolder> get(TrackerHolder.class).getPrimaryTracker().send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Video Playback").build());
        EventTracker.sendEvent("video_playback");

        Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                .putCustomAttribute("Video Playback", "Stop"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// super.onDestroy runs first, then the listeners and receiver registered during creation
		// and resume are removed.
		unRegisterCastListener();
		unregisterIncomingCallListener();
        unregisterHeadsetReceiver();
        
        resetBufferingPlayerStateListeners();
        try {
        	wasExternalPlayerUsed = false;
			// Resetting the static index means the next launch starts at the head of the playlist
			// unless initPlaybackData finds its item.
			currentVideoIndex = 0;
			videoView.stopPlayback(true);

        } catch (Exception e) {
        	AppLogger.getInstance().log(Level.WARNING, "onDestroy error VideoPlayerActivity: " + e.getMessage());
        } finally {
            // Cleanup sits in finally so the timer, proxy manager, scheduler and audio focus are
            // restored even if stopping the view throws.
            stopVideoPositionRetrieveTimer();
            stopProxyManager();

            // A pending transfer stop takes priority: it is performed here instead of resuming the
            // periodic calls.
            if (!ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.isStopPending()) {
                if (ServiceLocator.<BusinessManager> get(BusinessManager.class).getTaskScheduler() != null) {
                	ServiceLocator.<BusinessManager> get(BusinessManager.class).getTaskScheduler().resumePeriodicCalls();
                }
            } else {
            	ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.performPendingStop();
            }            
            currentBundle = null;
            currentLoadInfo = null;
            setMusicServiceAudioFocus(true);
        }

        // The stream proxy is stopped last, after the view and proxy manager have been stopped.
        if ((proxy != null) && proxy.isRunning()) {
            proxy.stop();
        }
    }
    
	@Override
	protected void onPause() {
		// wasHandled ensures super.onPause runs exactly once, whether the inner finally is reached
		// or an exception comes from earlier. The framework requires that call.
		boolean wasHandled = false;

		try {
			setMusicServiceAudioFocus(true);

            // A null current item throws here. The outer catch logs it and its finally still calls
            // super.onPause.
            long fileSize = currentVideoItem.getFileSize();
            try {
                // Saved before stopping, while the view can still report its position.
                saveBookmarkForLastPlayed();
                boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
                boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
                // The view is paused or stopped here unless download-and-play is handling it: no
                // proxy manager, download-and-play off, a file of at most 30 MiB with neither
                // source active, or a path that is not networked. Example: a 20 MiB network file
                // with neither source active is paused here even if a proxy manager exists.
                if (proxyManager == null || !isDPEnabled
                        || fileSize <= MIN_VIDEO_SIZE_FOR_DOWNLOAD_AND_PLAY && !usingTappin && !usingWanCumulus
                        || !MediaUtils2.isNetworkPath(currentVideoItem.getPath())) {

                    // A video the user paused is only paused, so onResume can reopen it paused;
                    // otherwise playback is stopped.
                    if (wasPaused) {
                        videoView.pause();
                    } else {
                        videoView.stopPlayback();
                    }
                }
            } catch (IllegalStateException e) {
                AppLogger.getInstance().log(Level.INFO, "onPause in video player: " + e.getMessage());
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, "onPause in video player:" + e.getMessage());
            } finally {
                super.onPause();
                wasHandled = true;

                // Under download-and-play the proxy manager receives the paused flag and pauses
                // its own playback.
                if (shouldUseStreamAndDownload() && proxyManager != null) {
                    proxyManager.setPaused(wasPaused);
                    proxyManager.pausePlayback();
                }
            }
		} catch (Exception e) {
			AppLogger.getInstance().log(Level.WARNING, "ERROR on video activity onPause: " + e.getMessage());
		} finally {
			if (!wasHandled) {
				super.onPause();
			}
		}
	}

	private void onMandatoryPermissionRequired(PermissionGroup permissionGroup) {
		// The request is shown and the activity closes immediately, without waiting for the
		// result.
		PermissionManager.requestPermission(this, permissionGroup);
		finish();
	}

	@Override
    protected void onResume() {
		// The consumer and UI counter are added on every resume, and only when a cast manager
		// instance exists.
		VideoCastManager castManager = VideoCastManager.getInstance();
		if (castManager != null) {
			castManager.addVideoCastConsumer(mCastConsumer);
			castManager.incrementUiCounter();
		}

        super.onResume();

		if (!PermissionManager.hasMandatoryPermissions()) {
			onMandatoryPermissionRequired(PermissionGroup.PHONE);
		}

        // Blocks music focus again after onPause released it.
        setMusicServiceAudioFocus(false);
        try {
            // Re-reads the intent, so either the starting item or the playlist index decides what
            // plays.
            initPlaybackData();
            if (wasExternalPlayerUsed) {
                // After returning from an external app, a done-or-next dialog appears instead of
                // replaying. Message -1 means no file is recorded as unsupported.
                showNextOrUnsupportedFormatDialog(R.string.play, -1, null, false);
            } else if (shouldUseStreamAndDownload()) {
            	// An existing proxy manager resumes its session in the view; without one, a new
            	// playback starts.
            	if (proxyManager != null) {
                    AppLogger.getInstance().log(Level.INFO, "D&P Resume Play from Activity Resume playlist play");
					proxyManager.setPaused(wasPaused);
					proxyManager.resumePlayback(videoView);
                } else {
                    AppLogger.getInstance().log(Level.INFO, "D&P New Play from Activity Resume playlist play");
	                playVideo(currentVideoItem, false);
                }
            } else {
                playVideo(currentVideoItem, false);
            }
		} catch (Exception e) {
           	AppLogger.getInstance().log(Level.SEVERE, "ERROR on activity player resume: " );
        }
    }

    private void initPlaybackData() {
    	//Get application default player
		isDefaultPlayerUsage = ServiceLocator.<AppPreferences> get(AppPreferences.class).isDefaultPlayerEnabled();

        // The starting item extra takes priority over the playlist index. playNextOrPrev removes
        // it, after which resumes use the index.
        if (getIntent().getSerializableExtra("dataItemToStartWith") != null) {
			isSinglePlay = true;
			currentVideoItem = (VideoItem) getIntent().getSerializableExtra("dataItemToStartWith");
		} else {
			isSinglePlay = false;
		}

		Bundle data;
		if (getIntent().getExtras() != null) {
			data = getIntent().getExtras();
		} else {
			data = new Bundle();
		}

		// A list request is sent only when both the data-type and sorting keys are present. Search
		// criteria turn it into a search request, which also disables next and previous.
		if (data.containsKey(getString(R.string.param_current_data_type))
				&& data.containsKey(getString(R.string.param_current_sorting))) {
            isSearch = false;

			if (data.containsKey(getString(R.string.param_search_criteria))) {
				data.putString(getString(R.string.param_search_criteria),
						data.getString(getString(R.string.param_search_criteria)));
                isSearch = true;
           }

			// Forces the request to use the cache.
			data.putBoolean(getString(R.string.param_force_enable_cache), true);

            currentDataType = data.getInt(getString(R.string.param_current_data_type));

            // dispatchUiEvent also stores this bundle as currentBundle for later loadMore calls.
            dispatchUiEvent(isSearch ? UiEvent.UI_DATA_SEARCH : UiEvent.UI_CURRENT_DATA_NEEDED, data);
        }

        // Example: five items, no starting item, index 2 gives the item at index 2. With a
        // starting item, its index is looked up instead.
        if (currentVideoItem == null && playList.size() > 0 && currentVideoIndex != -1
                && currentVideoIndex < playList.size()) {
            currentVideoItem = playList.get(currentVideoIndex);
        } else {
            updateLastVideoIndex();
        }
    }

    /**
     * indexOf relies on VideoItem equality. A null item, or one not in the list, maps to index 0.
     */
    private synchronized void updateLastVideoIndex() {
        if (currentVideoItem != null) {
        	int index = playList.indexOf(currentVideoItem);
            if (index != -1) {
            	currentVideoIndex = index;
            } else {
                currentVideoIndex = 0;
            }
        } else {
            currentVideoIndex = 0;
        }
    }

    /**
     * Returns true only when a request was sent, which needs a stored bundle, load info and a page
     * that is not the last. The results arrive later through onTemplateChanged.
     */
    private boolean loadMore() {
        boolean result = false;
        if (currentBundle != null && currentLoadInfo != null && !currentLoadInfo.isLastPage()) {
            dispatchUiEvent(UiEvent.UI_MORE_DATA_NEEDED, currentBundle);
            result = true;
        }
        return result;
    }

	@Override
	public void dispatchUiEvent(final UiEvent uiEvent, final Bundle args) {
		// Every dispatch marks loading. Only the initial-data and search events replace
		// currentBundle, so a more-data request keeps the original bundle.
		isLoadingData = true;
        if (uiEvent == UiEvent.UI_CURRENT_DATA_NEEDED || uiEvent == UiEvent.UI_DATA_SEARCH) {
            currentBundle = args;
        }
		super.dispatchUiEvent(uiEvent, args);
	}

	private void stopProxyManager() {
        // Puts the activity's player listeners back first, because playWithDownloadAndPlay removes
        // them. It then stops, shuts down and releases the session. Nulling the static field
        // signals to every later check that no session exists, and calling this with no session
        // does nothing more.
        setPlayerStateListener();
        if (proxyManager != null) {
            proxyManager.stopPlayback();
            proxyManager.stopDownload();
            proxyManager.stopServer();
            proxyManager.release();
			proxyManager = null;
        }
	}

	@Override
	protected void onTemplateChanged(Bundle receivedData) {
		// Two kinds of update arrive here: a loaded list, or a connection status.
		if (receivedData.containsKey(getString(R.string.param_template_loaded_items))
				&& receivedData.containsKey(getString(R.string.param_current_data_type))) {

            // During a search, a list is accepted only when its criteria equal the current search
            // text, and an empty search text drops every update. Example: current search "cat" and
            // update criteria "dog" means the update is ignored.
            if (currentBundle != null && currentBundle.containsKey(getString(R.string.param_search_criteria))
					&& receivedData.containsKey(getString(R.string.param_template_items_load_info))) {
				String search = currentBundle.getString(getString(R.string.param_search_criteria));

				if(TextUtils.isEmpty(search)) {
					return;
				}

				LoadInfo loadInfo = (LoadInfo) receivedData.getSerializable(getString(R.string.param_template_items_load_info));

				if (loadInfo != null && (loadInfo.getSearchCriteria() == null || !search.equals(loadInfo.getSearchCriteria()))) {
					return;
				}
			}

			// A custom list keeps the items from its selection.
			if(isCustomList){
				return;
			}

			int dataType = receivedData.getInt(getString(R.string.param_current_data_type));
			// The int is used as an ordinal into ContentListType.
			ContentListType type = ContentListType.values()[dataType];

			// Lists for any other content type are ignored.
			if (currentDataType != type.ordinal()) {
				return;
			}

			DocumentLists lists = (DocumentLists) receivedData
					.getSerializable(getString(R.string.param_template_loaded_items));

			receivedData.getInt(getString(R.string.param_template_items_total_count));

			currentLoadInfo = (LoadInfo) receivedData.getSerializable(getString(R.string.param_template_items_load_info));

			// The whole playlist is replaced with the update's items, then the index is recomputed
			// for the current item.
			playList.clear();
			playList.addAll(lists.getItems());
			
			updateLastVideoIndex();

			isLoadingData = false;

			// After a refill, next and previous are offered if there are now more than one item.
			if (isPrevAndNextSupported()) {
				mediaController.setPrevNextListeners(new Next(), new Prev());
			}
		} else if (receivedData.containsKey(getString(R.string.param_template_connection_status))) {
			// Only OFF acts: it records the loss and notifies the proxy manager. Every other
			// status is ignored.
			NetworkStatus networkStatus = NetworkStatus.values()[receivedData.getInt(getString(R.string.param_template_connection_status))];
			switch (networkStatus) {
				case OFF:
					connectivityLost = true;
					if (proxyManager != null) {
						proxyManager.onConnectionLost();
					}
					break;
			}
		}
	} 

	private void playWithDownloadAndPlay(String url, boolean isMultiSelection) {
		wasExternalPlayerUsed = false;
		// Any earlier session is torn down first. The activity's callbacks are then removed so
		// they don't fire while the proxy manager drives the view.
		stopProxyManager();
        resetPlayerStateListener();
        if(proxyManager == null){
        	proxyManager = new ProxyManager(getBaseContext());
        }
        proxyManager.setMultiSelection(isMultiSelection);
        proxyManager.setPaused(wasPaused);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }

		// Only one bookmark is kept across videos: moving to a different URL, compared ignoring
		// case, clears the previous URL's bookmark and its last-played entry.
		String lastPlayedUrl = ServiceLocator.<AppPreferences> get(AppPreferences.class).getLastPlayedUrl();
		
		if (!TextUtils.isEmpty(lastPlayedUrl) && !lastPlayedUrl.equalsIgnoreCase(url)) {
			ServiceLocator.<AppPreferences> get(AppPreferences.class).clearBookmark(lastPlayedUrl);
			ServiceLocator.<AppPreferences> get(AppPreferences.class).clearLastPlayedUrl();
		}
		
		ServiceLocator.<AppPreferences> get(AppPreferences.class).setLastPlayedUrl(url);
		
		markSuccessfulPlay(currentVideoItem);

		boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
		boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
		
		// A long toast is shown whenever either source is active.
		if(usingTappin || usingWanCumulus){
			Toast.makeText(this, R.string.beta_settings_stream_and_download_warning, Toast.LENGTH_LONG).show();
		}
        proxyManager.startPlayback(url, false, null, this, videoView, null, null, mHandler, (ViewGroup) findViewById(R.id.videoLayout), true);
	}

	private void playWithoutDownloadAndPlay(String url, boolean isMultiSelection, final boolean isUsingWanCumulus, final boolean isUsingTappin, boolean offline) {
        stopProxyManager();
		// Captured before the view is stopped, so the stop does not lose whether the item was
		// paused.
		boolean playFromPause = wasPaused;
		videoView.stopPlayback();
        AppLogger.getInstance().log(Level.INFO, "videoView.setVideoPath: play without download and play");

		String playUrl = url;
		// Offline items always play from their own path. Online items with either source active go
		// through the local stream proxy URL.
		if(!offline && (isUsingWanCumulus || isUsingTappin)){
			playUrl = startStreamProxyForUrl(url, isUsingWanCumulus, isUsingTappin);
        }
		
		videoView.setVideoPath(playUrl);

        AppLogger.getInstance().log(Level.INFO, "Play position is the same with the start with");
        // Looked up by the original media path, not the proxy URL, matching the key
        // saveBookmarkForLastPlayed uses. 0 means no bookmark. In multi-selection mode a saved
        // position is ignored and playback starts at 0.
        int position = ServiceLocator.<AppPreferences> get(AppPreferences.class).getBookmark(url);
        if(position != 0) {
            if (isMultiSelection) {
                AppLogger.getInstance().log(Level.INFO, "Playlist mode active - Clear saved bookmark");
                position = 0;
            }

            videoView.seekTo(position);
        }

        // Reopens in the paused state if the item was paused before.
        if (playFromPause) {
            videoView.pause();
        } else {
            videoView.start();
        }
	}

	private String startStreamProxyForUrl(String url, final boolean isUsingWanCumulus, final boolean isUsingTappin) {
		if (proxy == null) {
			proxy = new StreamProxy();
			proxy.init();
			proxy.setConnectionListener(new ConnectionListener() {
				
				@Override
				public void prepareForDownload(HttpClient client) {
					// When the isTappin source is active, NasCredentialManager configures the
					// proxy's HTTP client before each download.
					if (isUsingTappin) {
						NasCredentialManager.configureClient(client);
					}
				}
				
				@Override
				public void connectionLost(StreamProxy sProxy) {
					if (isUsingWanCumulus) {
						AppLogger.getInstance().logWithTag(Level.INFO, "VideoPlayerActivity", "connectionLost - isUsingWanCumulus");
					}
				}
				
				@Override
				public boolean canRecoverConnection() {
					// Connection recovery is allowed only for the isWanCumulus source.
					return isUsingWanCumulus;
				}
			});

			proxy.start();
		}
		
		return String.format("http://127.0.0.1:%d/%s", proxy.getPort(), url);
	}
	
	private void play(VideoItem videoItem, boolean isMultiSelection) {
        currentVideoItem = videoItem;
		wasExternalPlayerUsed = false;
        getSupportActionBar().setTitle(videoItem.getTitle());
		// Three routes. Stream-and-play needs a source active, download-and-play off and a network
		// path, and plays through the stream proxy. Stream-and-download shows a progress dialog
		// and uses the proxy manager. Everything else plays directly.
		if (shouldUseStreamAndPlay()) {
			boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
			boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
			playWithoutDownloadAndPlay(MediaUtils2.getMediaPath(videoItem), isMultiSelection, usingWanCumulus, usingTappin, videoItem.isOffline());
		} else if (shouldUseStreamAndDownload()) {
            if (videoView != null) {
                videoView.stopPlayback();
            }

            // A cancelable dialog; cancelling it stops the proxy manager and closes the activity.
            // It is dismissed when the position timer starts or stops.
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.loading),
                    getString(R.string.loading_items_message), true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    stopProxyManager();
                    VideoPlayerActivity.this.finish();
                }
            });
            playWithDownloadAndPlay(MediaUtils2.getMediaPath(videoItem), isMultiSelection);
		} else {
			playWithoutDownloadAndPlay(MediaUtils2.getMediaPath(videoItem), isMultiSelection, false, false, videoItem.isOffline());
		}
        
		// Records the item as recent after whichever route ran.
		markSuccessfulPlay(videoItem);
	}
	
	private void playVideo(VideoItem item, boolean isMultiSelection) {

        try {
            // May call finish when the network is down, but the method carries on afterwards.
            checkConnectivity();

            currentVideoItem = item;

            String videoPath = MediaUtils2.getMediaPath(item);

            if (videoPath != null) {
            	AppLogger.getInstance().debug("Video Player try playing video ");
                String fileName = item.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    String contentType = MediaUtils2.getMimeType(fileName);
                    if (!TextUtils.isEmpty(contentType)) {
                        // Example: a native-format item with the default player off skips the
                        // embedded view and goes to the external-app search.
                        if(item.isNativeFormat() && isDefaultPlayerUsage){
                            play(item, isMultiSelection);
                        } else {
                        	boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
                            boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
                            String playUrl;
                            // External apps get the local proxy URL too when the item is online
                            // and either source is active.
                            if (!item.isOffline() && (usingWanCumulus || usingTappin)) {
                                playUrl = startStreamProxyForUrl(videoPath, usingWanCumulus,
                                        usingTappin);
                            } else {
                            	playUrl = videoPath;
                        	}

                            // Cleared so the next item does not start paused.
                            wasPaused = false;
                            Intent videoPlayerActivityIntent = searchForThirdPartyApps(playUrl, contentType);
                            if (videoPlayerActivityIntent != null) {
                                // For a locally available item, MediaUtils rebuilds the intent to
                                // open the file at videoPath.
                                if(MediaUtils2.isLocallyAvailable(item)) {
                                    videoPlayerActivityIntent = MediaUtils.buildOpenFileIntent(getApplicationContext(), videoPlayerActivityIntent, new File(videoPath), contentType);
                                }

                                // This also advances the playlist index through playNextOrPrev
                                // before the app is launched.
                                playWithThirdPartyApp(item, videoPlayerActivityIntent);
                            } else {
                                showNextOrUnsupportedFormatDialog(R.string.error, R.string.format_not_supported, videoPath, false);
                            }
                        }
                    } else {
                        wasPaused = false;
                        showNextOrUnsupportedFormatDialog(R.string.error, R.string.unknown_type_message, videoPath, false);
                    }
                } else {
                    wasPaused = false;
                    showNextOrUnsupportedFormatDialog(R.string.error, R.string.unknown_type_message, videoPath, false);
                }
            } else {
            	AppLogger.getInstance().log(Level.INFO, "Error: No video path provided");
                wasPaused = false;
            }
        } catch (Exception e) {
        	AppLogger.getInstance().log(Level.INFO, "MEDIA_PLAYER: " + e.getMessage());
            wasPaused = false;
        }
    }
	
	private void playWithThirdPartyApp(VideoItem next, Intent videoPlayerActivityIntent) {
		try {
        	// Stops embedded playback, then playNextOrPrev moves the index forward and launches
        	// the intent. When the user returns, onResume shows the done-or-next dialog.
        	if  (videoView.isPlaying()) {
        		videoView.stopPlayback();
        	}
        } catch (Exception e) {
        	AppLogger.getInstance().log(Level.WARNING, "Error: " + e.getMessage());
        } finally {
        	markSuccessfulPlay(next);
			playNextOrPrev(true, videoPlayerActivityIntent);
        }
	}
	
	 @Override
    public void onBackPressed() {
        // A visible dialog is dismissed before the activity closes.
        if(dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }

        finish();
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		AppLogger.getInstance().log(Level.INFO, "Playback complete");
		
		// The bookmark is cleared so the finished video starts from 0 next time.
		ServiceLocator.<AppPreferences> get(AppPreferences.class).clearBookmark(MediaUtils2.getMediaPath(currentVideoItem));
		wasPaused = false;
        stopVideoPositionRetrieveTimer();
        // The activity finishes whenever next and previous are not supported, such as a single
        // item or a search. Otherwise the next item plays, wrapping to the first after the last.
        if ((isSinglePlay && !isPrevAndNextSupported()) || !isPrevAndNextSupported()) {
            try {
                videoView.stopPlayback();
            } catch (IllegalStateException e) {
            	AppLogger.getInstance().log(Level.INFO, "onCompletion in video player: " + e.getMessage());
            } catch (Exception e) {
            	AppLogger.getInstance().log(Level.INFO, "onCompletion in video player: " + e.getMessage());
            } finally {
                finish();
            }
        } else {
            playNextOrPrev(true, null);
        }
	}
	
	@Override
    public void onPrepared(MediaPlayer mp) {
    	// Hides the spinner once the video is ready.
    	if (bufferingProgressBar != null) {
    		bufferingProgressBar.setVisibility(View.GONE);
		}
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLogger.getInstance().log(Level.INFO, "native playback not supported");

        // Always returns true, which tells MediaPlayer the error was handled so it does not also
        // call the completion listener.
        try {
            wasPaused = false;
            stopVideoPositionRetrieveTimer();
            try {
                videoView.stopPlayback();
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.INFO, "Error mediaController.show() not working: " + e.getMessage());
            }

            checkConnectivity();

			// The item that is playing; a single item opened from a list leaves the playlist empty
			// or holding other items.
			VideoItem playInfo = currentVideoItem;

            // Evaluated as (isDPEnabled && proxyManager != null) || wasExternalPlayerUsed. A proxy
            // session, or a return from an external app, is torn down. Unless connectivity was
            // reported lost, the unsupported-format dialog follows.
            if (isDPEnabled && proxyManager != null || wasExternalPlayerUsed) {
                stopProxyManager();
                if(!connectivityLost) {
                    showNextOrUnsupportedFormatDialog(R.string.error, R.string.format_not_supported, playInfo.getPath(), true);

                    try {
                        mp.release();
                        if (videoView.getHolder() != null) {
                            mp.setDisplay(videoView.getHolder());
                        }
                    } catch (Exception e) {
                        AppLogger.getInstance().log(Level.WARNING, "Error: " + e.getMessage());
                        return true;
                    }
                }
            } else {
                // On the other path, playback is retried in an external app, through the proxy URL
                // when useStreamProxy is true.
                String videoPath = MediaUtils2.getMediaPath(playInfo);

                String fileName = playInfo.getFileName();
                if (!TextUtils.isEmpty(fileName)) {
                    String contentType = MediaUtils2.getMimeType(fileName);
                    if (!TextUtils.isEmpty(contentType)) {
						boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
						boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
                        Intent nativeVideoPlayerActivity = searchForThirdPartyApps(useStreamProxy() ? startStreamProxyForUrl(videoPath, usingWanCumulus, usingTappin)
                                : videoPath, contentType);
                        if (nativeVideoPlayerActivity != null) {
                            playWithThirdPartyApp(playInfo, nativeVideoPlayerActivity);
                        } else {
                            showNextOrUnsupportedFormatDialog(R.string.error, R.string.format_not_supported, videoPath, true);
                        }
                    } else {
                        showNextOrUnsupportedFormatDialog(R.string.error, R.string.format_not_supported, videoPath, true);
                    }
                } else {
                    showNextOrUnsupportedFormatDialog(R.string.error, R.string.unknown_type_message, videoPath, true);
                }
            }
        } catch(Exception e) {
        	// Any exception while handling the error closes the activity.
        	AppLogger.getInstance().log(Level.SEVERE, "Embedded player internal crash for onError listener. Player activity will be closed. Reason: " + e.getMessage());
			finish();
        }

        return true;
	}

    /**
     * True only for online items when either source is active; it decides whether the error path
     * uses a proxy URL.
     */
    public boolean useStreamProxy() {
    	boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
		boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
		return !currentVideoItem.isOffline() && (usingWanCumulus || usingTappin);
    }
    
    private void showNextOrUnsupportedFormatDialog(int title, int message, String fileName, boolean isErrorPath) {
        // Empty file name or message -1 counts as no file: nothing is recorded as unsupported and
        // the dialog has no message. With isErrorPath set after an external app, no dialog is
        // shown at all.
        boolean isFileNameNull = TextUtils.isEmpty(fileName) || message == -1;
        
        if (isErrorPath && wasExternalPlayerUsed) {
        	return;
        }
        
        if (!isFileNameNull) {
        	ServiceLocator.<AppPreferences> get(AppPreferences.class).addUnsupportedFile(fileName);
        }
        
        try {			
        	// Stopped before the dialog appears so the video does not keep running behind it.
        	if (videoView.isPlaying()) {
        		videoView.stopPlayback();
        	}
        } catch (Exception e) {
        	AppLogger.getInstance().log(Level.WARNING, "Error: " + e.getMessage());
        }
        
        // Only one dialog at a time; a visible one is dismissed first.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        }

        // With no file and no next or previous, the activity simply finishes.
        if (isFileNameNull && !isPrevAndNextSupported()) {
			finish();
        } else {
			dialog = CustomActionDialog.newInstance(getString(title), getString(R.string.done), getString(R.string.next));

            if (!isFileNameNull) {
				dialog.setMessage(getText(message).toString());
            }

			dialog.setOnDoneClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	dialog.dismiss();
                	finish();
                }
            });
			
			if (isPrevAndNextSupported()) {
				// The Next button is wired only when there is somewhere to go.
				dialog.setOnNextClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VideoPlayerActivity.this.dialog.dismiss();
						playNextOrPrev(true, null);
					}
				});
			}
			
			// In landscape the width is screen width / 1.9. Example: 1920 px gives 1010 px after
			// truncation.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Point screenSize = new Point();
				getWindowManager().getDefaultDisplay().getSize(screenSize);
				int screenWidth = screenSize.x;
				dialog.setDialogWidth((int) (screenWidth / 1.9));
			}

			dialog.show(getFragmentManager(), CustomActionDialog.TAG);
        }
    }

	/**
	 * Closes the stream proxy's active socket so the old stream ends before switching items.
	 * Errors are logged and ignored.
	 */
	private synchronized void closeConnection() {
        if (proxy != null) {
            Socket socket = proxy.getActiveSocket();
            if (socket != null) {
                try {
                    proxy.closeSocket(socket);
                } catch (Exception e) {
                	AppLogger.getInstance().log(Level.WARNING, "StreamProxy cannot close connection: " + e.getMessage());
                }
            }
        }
    }
    
    private void playNextOrPrev(boolean isToPlayNext, Intent videoPlayerActivityIntent) {

        // Removing the starting extra and clearing single play means the index, not the first
        // item, decides what resumes.
        getIntent().removeExtra("dataItemToStartWith");
        isSinglePlay = false;
        wasPaused = false; 
        stopVideoPositionRetrieveTimer();
    	
        if (isDPEnabled) {
        	stopProxyManager();
        }
        
        // While a transfer stop is pending, no item is played: the stop is performed instead.
        if (!ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.isStopPending()) {
        	// The outgoing item's bookmark is cleared before moving.
        	ServiceLocator.<AppPreferences> get(AppPreferences.class).clearBookmark(currentVideoItem.getPath());

            if (isToPlayNext) {
                // Wraps at both ends. Example: with 4 items, next from index 3 goes to 0, and
                // previous from 0 goes to 3.
                if (currentVideoIndex < playList.size() - 1) {
                	currentVideoIndex++;
                } else {
                	currentVideoIndex = 0;
                }
            } else {
                if (currentVideoIndex > 0) {
					currentVideoIndex--;
                } else {
					currentVideoIndex = playList.size() - 1;
                }
            }

            // More data is requested only for launches without a playlist id, when fewer than
            // THRESHOLD items remain and no request is in flight. Example: 12 items at index 3
            // leaves 9, so loadMore runs.
            if (getIntent().getIntExtra("currentPlaylistId", -1) == -1 && playList.size() - currentVideoIndex < THRESHOLD && !isLoadingData) {
                loadMore();
            }

            // With an intent, the external app is launched. If that throws, the unsupported dialog
            // is shown for the item at the new index.
            if (videoPlayerActivityIntent != null) {
                try {
                    wasExternalPlayerUsed = true;
                    startActivity(videoPlayerActivityIntent);
                } catch (Exception e) {
					showNextOrUnsupportedFormatDialog(R.string.error, R.string.format_not_supported, MediaUtils2.getMediaPath(playList.get(currentVideoIndex)), false);
                }
            } else {
				playVideo(playList.get(currentVideoIndex), true);
            }
        } else {
        	ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.performPendingStop();
        }
    }

    private void startVideoPositionRetrieveTimer() {
    	// Purges cancelled tasks from the old timer.
    	if (videoPositionTimer != null) {
            videoPositionTimer.purge();
        }

        // Playback has started, so the loading dialog is closed.
        dismissProgressDialog();

        videoPositionTimer = new Timer();

        // Runs every second from now on the timer's thread, and cancels itself once the view or
        // proxy manager is gone.
        videoPositionTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (videoView == null || proxyManager == null) {
					cancel();
					return;
				}
				
                float overallDuration = 0;
                float currentVideoPosition = 0;

                try {
					overallDuration = videoView.getDuration();
					currentVideoPosition = videoView.getCurrentPosition();
				} catch (Exception e) {
					// A failed position read skips this tick only.
					return;
				}

				if (overallDuration > 0 && currentVideoPosition > 0) {
                    double durationSeconds = overallDuration / 1000;
                    double diff = durationSeconds - currentVideoPosition / 1000;

                    // Threshold: for videos over 5 minutes, max(180 s, 5% of the duration);
                    // otherwise 30% of it. Examples: 3600 s gives 180 s, 7200 s gives 360 s, 240 s
                    // gives 72 s.
                    double espectedRemainingTime = Math.max(durationSeconds > 5 * 60 ? 3 * 60 : durationSeconds * 0.3, durationSeconds * 0.05);

					// near the end of the video: run the pending stop action
					if (ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.isStopPending() && ((diff < espectedRemainingTime))) {
						// The timer is stopped first so the pending stop runs only once.
						stopVideoPositionRetrieveTimer();
						ServiceLocator.<BusinessManager> get(BusinessManager.class).transferManager.performPendingStop();
					}					
				}


            }

		}, 0, 1000);
    }

	private void saveBookmarkForLastPlayed() {
		// Only positive positions are saved, keyed by the media path of the current item.
		int position = videoView.getCurrentPosition();
		if (position > 0) {
			ServiceLocator.<AppPreferences> get(AppPreferences.class).saveBookmark(MediaUtils2.getMediaPath(currentVideoItem), position);
		}
	}
	
	private void markSuccessfulPlay(VideoItem videoItem) {
		boolean isFileOffline = MediaUtils2.isLocallyAvailable(videoItem);
		boolean usingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
		boolean usingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
	    
		boolean canCheckForFavorites = false;
		
	    // Recorded when the item is not offline, or when it is locally available while either
	    // source is active. The id comes from currentVideoItem and the path from the argument.
	    if ((usingTappin || usingWanCumulus) && isFileOffline || !videoItem.isOffline()) {
	       canCheckForFavorites = true;
	    }

		if (canCheckForFavorites) {
			ServiceLocator.<BusinessManager> get(BusinessManager.class).uiStateController.addRecentItem(ContentSection.VIDEO, currentVideoItem.getId(), videoItem.getPath());
		}
	}

	/**
	 * Returns an empty list when the URI is null. Otherwise the caller's intent is given the data
	 * and type in place, so the caller can launch it directly.
	 */
	private List<ResolveInfo> getQueryIntentActivitiesResults(Intent intent, Uri mediaUri, String contentType) {
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> activities = new ArrayList<ResolveInfo>();
		
		if (mediaUri != null) {
			intent.setDataAndType(mediaUri, contentType);
			activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		}
		
		return activities;
	}
	
	/**
	 * Returns the ACTION_VIEW intent when at least one activity can handle the URI and MIME type,
	 * and null when none can.
	 */
	private Intent searchForThirdPartyApps(String fileName, String contentType) {
		AppLogger.getInstance().log(Level.INFO, "Mime Type: " + contentType);
		Intent it;
		boolean browserCapable = false;

		Uri mediaUri = MediaUtils2.parseUri(fileName);
		final Intent firstIntent = new Intent(Intent.ACTION_VIEW);
		List<ResolveInfo> activities = getQueryIntentActivitiesResults(firstIntent, mediaUri, contentType);

		if (activities.size() == 1 &&
				(activities.get(0).activityInfo.name.contains("browser") || activities.get(0).activityInfo.name.contains("com.amazon.cloud9"))) {
			browserCapable = true;
		}

		if (!activities.isEmpty()) {
			it = firstIntent;
		} else if(!activities.isEmpty()&& !browserCapable) {
			it = null;
		} else {
			it = null;
		}
		
		return it;
	}
	
	private boolean isPrevAndNextSupported() {
		// Next and previous need more than one item and must not be in a search.
		return playList.size() > 1 && !isSearch;
	}
	
	/**
	 * Every condition must hold. Example: a 40 MiB native-format network file with
	 * download-and-play on and space available gives true; the same file at 20 MiB gives false.
	 */
	private boolean shouldUseStreamAndDownload() {
        long fileSize = currentVideoItem.getFileSize();
        String videoPath = MediaUtils2.getMediaPath(currentVideoItem);
        boolean diskCanHandleFileSize = MediaUtils2.canStoreFile(this, fileSize, videoPath);
        boolean isNetworkPath = MediaUtils2.isNetworkPath(videoPath);
        boolean isPrivateFile = currentVideoItem.isNativeFormat();

        return isDPEnabled && fileSize > MIN_VIDEO_SIZE_FOR_DOWNLOAD_AND_PLAY
				&& diskCanHandleFileSize && isNetworkPath && isPrivateFile;
	}
	
	/**
	 * Only applies when either source is active, download-and-play is off and the path is a
	 * network path.
	 */
	private boolean shouldUseStreamAndPlay() {
		boolean isUsingWanCumulus = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isWanCumulus();
		boolean isUsingTappin = ServiceLocator.<BusinessManager> get(BusinessManager.class).sourceHelper.isTappin();
		if (isUsingWanCumulus || isUsingTappin) {
	        String videoPath = MediaUtils2.getMediaPath(currentVideoItem);
			return !isDPEnabled && MediaUtils2.isNetworkPath(videoPath);
		}
		
		return false;
	}
    
    private void dismissProgressDialog() {
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
		}
    }
    
    private void stopVideoPositionRetrieveTimer() {
    	// Also closes the loading dialog, then cancels the timer and clears the field so the next
    	// start builds a new one.
    	dismissProgressDialog();
    	if (videoPositionTimer != null) {
            videoPositionTimer.purge();
            videoPositionTimer.cancel();
            videoPositionTimer = null;
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and does not reach super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLogger.getInstance().log(Level.WARNING, "onKeyDown() KEYCODE_BACK");
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		isInFocus = hasFocus;
		// On regaining focus, whichever system UI state was last chosen is applied again.
		if (isInFocus) {
			if (mustShowSystemUI) {
				showSystemUI();
			} else {
				hideSystemUI();
			}
		}
	}

	/**
	 * Forces a non-fullscreen window and, from API 14, shows the system bars.
	 */
	public void showSystemUI() {
		mustShowSystemUI = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Window flags change only while focused. From API 11, the bars are either dimmed to low
	 * profile or have navigation hidden, as MediaUtils2.useLowProfileUi decides.
	 */
	public void hideSystemUI() {
		mustShowSystemUI = false;
		if (isInFocus) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		int vis;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (MediaUtils2.useLowProfileUi(getApplicationContext())) {
                vis = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            } else {
                vis = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            getWindow().getDecorView().setSystemUiVisibility(vis);
        }
	}

	/* 
	 * ========================================================================================
	 * 									MENU CAST ITEM BUTTON
	 * ========================================================================================
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_player_menu, menu);

		// In unit tests no cast button is added, and mCastButton stays null.
		if (!SMApplication.isUnitTesting) {
			mCastButton = videoCastManager.addMediaRouterButton(menu, R.id.media_route_menu_item);
			mediaRouteProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
		}

		return true;
	}

	@Override
	public CastRouteActionProvider getMediaRouteProvider() {
		return (CastRouteActionProvider) MenuItemCompat.getActionProvider(mCastButton);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The queue action is always hidden in this player.
		MenuItem updateMenuItem = menu.findItem(R.id.action_queue);
		updateMenuItem.setVisible(false);

		if (!SMApplication.isUnitTesting) {
			// With no current item, the video counts as local, so the cast button stays hidden. It
			// is shown only for online items when the launcher allows the icon.
			boolean hasLocalItem = true;

			if (currentVideoItem != null) {
				hasLocalItem = currentVideoItem.isOffline();
			}
			boolean visible = CastLaunchManager.canShowCastIcon() && !hasLocalItem;
			mCastButton.setEnabled(visible);
			mCastButton.setVisible(visible);

			if (visible && CastLaunchManager.getInstance().isConnected()) {
				updateCastButtonIconIfConnected();
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home action is handled, by finishing; every other item returns false.
		if (item.getItemId() != android.R.id.home) {
			return false;
		}

		finish();
		return true;
	}

	/* 
	 * ========================================================================================
	 * 									PLAYBACK OVERLAY HANDLERS
	 * ========================================================================================
	 */
	private abstract class PlaybackOverlayHandler {

    	protected boolean overlayVisible;
    	
    	/**
    	 * Stores the new visibility, then lets the subclass apply it.
    	 */
    	public void setOverlayVisible(boolean visible) {
    		overlayVisible = visible;
    		stateChanged();
    	}
    	
    	protected abstract void stateChanged();
    }

	/* 
	 * ========================================================================================
	 * 									SPECIAL KINDLE HANDLER
	 * ========================================================================================
	 */
	private class KindlePlaybackOverlayHandler extends PlaybackOverlayHandler {

    	@Override
    	protected void stateChanged() {
    		// While the overlay is visible, the action bar is hidden. When the overlay goes away,
    		// the bar is shown only if playback is paused.
    		if (overlayVisible) {
				getSupportActionBar().hide();
    			showSystemUI();
    		} else if (videoView != null) {
				hideSystemUI();
    			if ((videoView.isPlaying())) {
					getSupportActionBar().hide();
    			} else {
    				getSupportActionBar().show();
    			}
    		}
    	}
    	
    }

	/* 
	 * ========================================================================================
	 * 								GENERAL HANDLER FOR OTHER DEVICES
	 * ========================================================================================
	 */
	private class GeneralPlaybackOverlayHandler extends PlaybackOverlayHandler {

    	@Override
    	protected void stateChanged() {
    		// The overlay shows the action bar and system UI. They are hidden again only while
    		// playing, so a paused video keeps the bar.
    		if (overlayVisible) {
				getSupportActionBar().show();
    			showSystemUI();
    		} else if (videoView != null && (videoView.isPlaying())) {
				getSupportActionBar().hide();
				hideSystemUI();
    		}
    	}
    }

    /**
     * Chosen once per instance, depending on whether the device check in MediaUtils2 matches.
     */
    private PlaybackOverlayHandler playbackOverlayHandler = (MediaUtils2.isKindleDevice()) ? new KindlePlaybackOverlayHandler()
    																: new GeneralPlaybackOverlayHandler();

    /* ========================================================================================
     * 								        Media Controller
     * ========================================================================================
     */
	private class CustomMediaController extends MediaController {

        public CustomMediaController(Context context) {
        	// The theme wrapper applies the controller style to its views.
        	super(new ContextThemeWrapper(context, R.style.MediaControllerStyle));
		}
        
        @Override
        public void show() {
            // Shown first, then the overlay state updates. hide updates the overlay first, then
            // hides.
            super.show();
            playbackOverlayHandler.setOverlayVisible(true);
        }
        
        @Override
        public void hide() {
            playbackOverlayHandler.setOverlayVisible(false);
            super.hide();
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Back pressed on the controller goes to the activity, which finishes, instead of only
            // hiding the controller.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return VideoPlayerActivity.this.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }

    }
    
	private class Next implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The proxy socket is closed before moving to the next item.
			closeConnection();
			playNextOrPrev(true, null);
		}
	}

	private class Prev implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            closeConnection();
			playNextOrPrev(false, null);
		}
	}

	/**
	 * Buffering start shows the spinner and checks connectivity, which may finish the activity;
	 * buffering end hides it. Returns false.
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (bufferingProgressBar != null) {
			switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					bufferingProgressBar.setVisibility(View.VISIBLE);
					checkConnectivity();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					bufferingProgressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Resumes only playback that this listener paused on ringing; an off-hook call changes nothing
	 * until the line is idle again.
	 */
	private class PhoneCallListener extends PhoneStateListener {
		private boolean activeRinging = false;
		private boolean wasPausedOnRinging = false;

		@Override
		public void onCallStateChanged(int callState, String phoneNumber) {
			if (TelephonyManager.CALL_STATE_RINGING == callState) {
				// phone ringing...
				AppLogger.getInstance().log(Level.INFO, "phoneState: RINGING");
				if (videoView.isPlaying()) {
					wasPausedOnRinging = true;
					videoView.pause();
				}
				activeRinging = true;
			}

			if (TelephonyManager.CALL_STATE_OFFHOOK == callState) {
				// active...
				AppLogger.getInstance().log(Level.INFO, "phoneState: OFF-HOOK");
			}

			if (TelephonyManager.CALL_STATE_IDLE == callState) {
				AppLogger.getInstance().log(Level.INFO, "phoneState: IDLE");
				if (activeRinging) {
					if (wasPausedOnRinging) {
						videoView.start();
						wasPausedOnRinging = false;
					}
					activeRinging = false;
				}
			}
		}
	}

	/**
	 * Handed to HeadsetIntentReceiver; the implementation in createHandlerHeadsetChange pauses the
	 * video.
	 */
	public interface HandleHeadsetChange {
		void pausePlaying();
	}

	private void castCurrentVideo() {
		// With several items the whole playlist is cast, starting at the current path. A single
		// item is cast at the current position. The activity finishes when the launcher accepts.
		if (playList.size() > 1) { // playlist contains more than one item
			if (CastLaunchManager.getInstance().loadVideoPlaylist(this, currentVideoItem.getPath(), playList, false)) {
				finish(); // finish current activity so you can't turn back to local video
			}
		} else {    // playlist contains single item
			if (CastLaunchManager.getInstance().loadVideo(this, currentVideoItem, videoView.getCurrentPosition())) {
				finish();
			}
		}
	}

	private synchronized void registerHeadsetReceiver() {
		// The null check prevents a second registration; onDestroy unregisters it and clears the
		// field.
		if (mHeadsetReceiver == null) {
			final IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
			mHeadsetReceiver = new HeadsetIntentReceiver(mHandlerHeadsetChange);
			registerReceiver(mHeadsetReceiver, filter);
		}
	}

	private synchronized void unregisterHeadsetReceiver() {
		if (mHeadsetReceiver != null) {
			unregisterReceiver(mHeadsetReceiver);
			mHeadsetReceiver = null;
		}
	}

	/**
	 * Pauses only if playing, and always shows the controller.
	 */
	public void pauseVideoView() {
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		mediaController.show();
	}

	public void createHandlerHeadsetChange() {
		mHandlerHeadsetChange = new HandleHeadsetChange() {
			@Override
			public void pausePlaying() {
				pauseVideoView();
			}
		};
	}

	private void checkConnectivity() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or one that is neither connected nor connecting, stops any proxy
		// session, shows a toast and finishes. Callers keep running after this returns.
		boolean isConnected = (connectivityManager.getActiveNetworkInfo() != null &&
				connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting());

		if (!isConnected) {
			try {
				stopProxyManager();
			} catch (Exception ex) {
				AppLogger.getInstance().log(Level.WARNING, "Error: " + ex.getMessage());
			} finally {
				Toast.makeText(getApplicationContext(), R.string.network_connection_lost_notification_title, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
