package com.selnobex.seagatemedia.business.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.cast.MediaInfo;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.receivers.HeadsetIntentReceiver;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.data.cache.ConnectorFileCache;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.proxymanager.ProxyManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicAlbumSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicArtistSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicGenreSongsFragment;
import com.selnobex.seagatemedia.ui.fragments.MusicPlaylistSongsFragment;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.cast.CastLaunchManager;
import com.selnobex.seagatemedia.uicommon.cast.ConnectSDKManager;
import com.selnobex.seagatemedia.uicommon.cast.listeners.ConnectSDKManagerListener;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.PlaybackAction;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.args.ContentArguments;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.Document2;
import com.selnobex.seagatemedia.uicommon.model.FileItem;
import com.selnobex.seagatemedia.uicommon.model.Thumbnail;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.player.PlayerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Service responsible for music playback, either locally or on a cast device.
 */
public class MusicPlaybackService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    public static final String EXTRA_ACTION = "extra_action";
    public static final int PLAY = 50001;
    public static final int PAUSE = 50002;
    public static final int PREVIOUS = 50003;
    public static final int SKIP = 50004;
    public static final int FOCUS_LOST = 50005;
    public static final int FOCUS_GAIN = 50006;
    public static final int TOGGLE = 50007;
    public static final int LOAD_QUEUE_POSITION = 50008;
    public static final int FINISH_PLAYBACK = 50009;
    public static final int STOP_PLAYBACK = 50010;
    public static final String CURRENT_PLAYLIST_ID = "currentPlaylistId";
    public static final String CURRENT_DATA_TYPE = "currentDataType";
    public static final String CURRENT_SORT_TYPE = "currentSortType";
    public static final String CURRENT_ARGUMENTS = "currentArguments";
    public static final String INTENT_EXTRA_URI = "urlToStartWith";
    public static final String EXTRA_ADD_TO_QUEUE = "addToQueue";
    public static final String RIGHT_DRAWER = "right_drawer";

    private final static String TAG = MusicPlaybackService.class.getSimpleName();

    /**
     * Holds FOCUS_LOST or FOCUS_GAIN from the last focus intent, and -1 after requestAudioFocus.
     * FOCUS_LOST mutes onAudioFocusChange.
     */
    private int pendingAction = -1;

    private final IBinder binder = new LocalBinder();

    private Bitmap defaultArtwork;
    private boolean rightDrawerOpen;
    private String trackTitle;
    private String trackSubtitle;
    private String artworkUrl;
    private MusicPlaylistManager queueManager;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private HeadsetIntentReceiver headsetReceiver;
    private Handler handler;
    private EventBus eventBus;

    /**
     * True while audio focus is not held. It starts true.
     */
    private boolean audioFocusLost;
    /**
     * True only between onPrepared and the next reset, error or new load. Every MediaPlayer query
     * checks it first.
     */
    protected boolean isPrepared = false;
    protected boolean isHeld = false;
    protected boolean isLocked = false;

    /**
     * True means playback should start again when focus returns, a call ends or a cast device
     * disconnects. It is set in onPrepared and on focus loss, and cleared on a user pause, an
     * error or a track end.
     */
    protected boolean resumeOnFocus = false;
    protected boolean wasConnectedPlaying = false;
    private boolean isSearching = false;

    // Chromecast members
    private com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager chromecastManager;
    private boolean isChromecastConnected;

    private boolean fromCast = false;
    private boolean isPreviousSkip = false;

    //Content Data Members
    private int currentDataType;
    private ContentListType pendingDataType;
    /**
     * Containers whose songs are still to be queued, taken from the front. Always set and cleared
     * together with pendingDataType.
     */
    private List<FileItem> pendingItems;
    private Bundle searchArguments;
    private LoadInfo loadInfo;
    private boolean isLoadingData;
    /**
     * Set when a new list is requested so the next loaded page chooses the start track. It is
     * cleared once that choice is made.
     */
    private boolean needsQueueReload;

    private boolean fromPlaylistQueue;
    private boolean isForeground;

    // Roku Specific members
    private ConnectSDKManager connectSdkManager;

    private String startUrl;
    private PlaybackAction queueMode;

    /**
     * Media button receivers for lock screen casting.
     */
    private ComponentName mediaButtonReceiver;
    private RemoteControlClient remoteClient;

    // Resume position for reconnects
    private int resumePosition;
    /**
     * Last position in ms reported by a remote device. It is also used for the local seek after a
     * disconnect.
     */
    private int lastPosition;
    private boolean isBuffering;
    /**
     * True after a local prepare, cleared after a successful cast load. It decides whether casting
     * sends the rest of the queue.
     */
    private boolean needsLoad;

    /**
     * One-shot flag set on device disconnect, so the local player seeks to lastPosition once.
     */
    private boolean seekOnResume;
    private boolean hasBoundClient;

    private TrackCallbackRegistry trackCallbackRegistry;
    private ItemQueue itemQueue;

    // Proxy management
    private long lastDataHash;
    private ProxyManager proxyManager;

    ///////////////////////////////////////////

    private MediaPlayer mediaPlayer;
    private String currentUrl;

    private WebView webView;

    private CastLaunchManager castLaunchManager;
    private StatusResponseListener playStateListener;

    private Timer idleTimer;
    /**
     * Set by skipToNext and cleared once a ConnectSDK device reports Playing or Buffering.
     */
    private boolean isAutoAdvancing;
    private float volume = 100;
    /**
     * 0 counts as "not started", so PreloadTask recomputes from the current position.
     */
    private int preloadIndex = 0;

    private AudioAttributes audioAttributes;
    private AudioFocusRequest audioFocusRequest;
    private EventDispatcher playbackReporter;

    /**
     * Warms the file cache for upcoming tracks, one track per run. In fixed mode the head of the
     * pending queue is preloaded, and an index equal to the previous run's is skipped. Otherwise
     * preloadIndex restarts at current + 1 when it is 0, behind the current track, or more than
     * four ahead, and it never preloads more than three tracks past the current one. Example: with
     * current 5 and preloadIndex 0, runs preload tracks 6, 7 and 8. At 9 nothing loads until the
     * current position moves.
     */
    class PreloadTask extends TimerTask {
        @Override
        public void run() {
            if (queueManager != null) {
                if (isFixedPreload) {
                    if (queueManager.getPendingQueue().size() > 0) {
                        int newLoadIndex = queueManager.getPendingQueue().peek();
                        if (newLoadIndex == preloadIndex) {
                            return;
                        } else {
                            preloadIndex = newLoadIndex;
                        }

                    }
                } else {
                    if (preloadIndex == 0 || queueManager.getCurrentPosition() > preloadIndex
                            || queueManager.getCurrentPosition() + 3 < preloadIndex - 1) {
                        preloadIndex = queueManager.getCurrentPosition();
                        preloadIndex = preloadIndex + 1;

                        if ((preloadIndex - queueManager.getCurrentPosition()) > 3) {
                            return;
                        }
                    }
                }

                if (queueManager.getTracks().size() > preloadIndex &&
                        (preloadIndex <= queueManager.getCurrentPosition() + 3 || isFixedPreload)) {
                    AudioFile preloadItem = queueManager.getTracks().get(preloadIndex);

                    String preloadUrl = preloadItem.getUrl();

                    AppLogger.getInstance().log(TAG, Level.INFO, "Start Preloading music ");

                    ConnectorFileCache fileCache = ServiceLocator
                            .get(ConnectorFileCache.class);
                    fileCache.preload(preloadUrl, true);

                    if (!isFixedPreload) {
                        preloadIndex = preloadIndex + 1;
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        castLaunchManager = CastLaunchManager.getInstance();

        // Manage casting cleanup and reconnects
        chromecastManager = com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager.getInstance();
        if (chromecastManager != null) {
            chromecastManager.addVideoCastConsumer(chromecastListener);
            chromecastManager.incrementUiCounter();
            isChromecastConnected = chromecastManager.isConnected();
        }

        // Get ConnectSDK Manager for Roku Casting
        connectSdkManager = castLaunchManager.getConnectSDKManager(this.getApplicationContext());
        connectSdkManager.addManagerListener(connectSdkListener);

        mediaPlayer = new MediaPlayer();

        playbackReporter = ServiceLocator.get(EventDispatcher.class);

        eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Without the phone permission the service stops. eventBus and mediaPlayer are already
        // set, so onDestroy can clean them up, while queueManager stays null. The first
        // stopAndUpdate resets queue and foreground state, and the second only releases the
        // players.
        if (!PermissionManager.isPhoneGranted()) {
            stopAndUpdate(false, false);
            stopAndUpdate(false, true);
            stopSelf();
            return;
        }

        trackCallbackRegistry = ServiceLocator.get(TrackCallbackRegistry.class);
        itemQueue = ServiceLocator.get(ItemQueue.class);

        // Create new music queue manager
        queueManager = new MusicPlaylistManager(this);
        queueManager.register();

        // Fetch the AudioManager so we can deal with incoming calls and audio focus
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Starting with focus marked lost makes the first successful requestAudioFocus register
        // the media button receiver.
        audioFocusLost = true;

        handler = new Handler();

        registerHeadsetReceiver();

        defaultArtwork = MediaUtils2.resizeBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.default_music_thumb), 50);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // Delayed focus gain is accepted, so a request can succeed later through
            // onAudioFocusChange.
            audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this).build();
        }

    }

    private synchronized void registerHeadsetReceiver() {
        if (headsetReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG);

            headsetReceiver = new HeadsetIntentReceiver();
            registerReceiver(headsetReceiver, intentFilter);
        }
    }

    private synchronized void unregisterHeadsetReceiver() {
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * The receiver and client are built once but registered with AudioManager on every call.
     */
    private synchronized void registerMediaButtonReceiver() {
        if (mediaButtonReceiver == null) {
            mediaButtonReceiver = new ComponentName(this, HeadsetIntentReceiver.class.getName());

            Intent eventReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            eventReceiverIntent.setComponent(mediaButtonReceiver);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, eventReceiverIntent, 0);

            // create and register the remote control client
            remoteClient = new RemoteControlClient(mediaPendingIntent);
            int transportFlags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;
            remoteClient.setTransportControlFlags(transportFlags);
        }

        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        audioManager.registerRemoteControlClient(remoteClient);
    }

    private synchronized void unregisterMediaButtonReceiver() {
        if (mediaButtonReceiver != null) {
            audioManager.unregisterRemoteControlClient(remoteClient);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
            remoteClient = null;
            mediaButtonReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().log(Level.INFO, "LocalService", "Received start id " + startId + " intent: " + intent);
        }

        if (!PermissionManager.isPhoneGranted()) {
            stopAndUpdate(false, false);
            stopAndUpdate(false, true);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Intents are ignored when onCreate stopped early (queueManager is null) or when a sticky
        // restart delivers a null intent.
        if (intent != null && queueManager != null) {
            // Get the action from the executing intent
            int action = intent.getIntExtra(EXTRA_ACTION, -1);

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "LocalService", "Received start id " + startId +
                        " action: " + action);
            }

            switch (action) {
                case PLAY:
                    // Every notification call uses this one ID, so startForeground, notify and
                    // cancel all act on the single playback notification.
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    if (!isChromecastConnected) {
                        enterForeground(rightDrawerOpen);
                    }

                    resumeOrStartPlayback();
                    break;
                case PAUSE:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    pauseIfPlaying(false);
                    break;
                case PREVIOUS:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    if (queueManager.hasPrevious()) {
                        queueManager.playPrevious(true);
                    }
                    break;
                case SKIP:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    skipNext(true);

                    break;
                case FOCUS_LOST:
                    // FOCUS_LOST in pendingAction makes onAudioFocusChange ignore system callbacks
                    // until requestAudioFocus resets it.
                    audioFocusLost = true;
                    pendingAction = action;
                    if (isPlaying() && getPlaybackTarget() == ReceiverType.NONE) {
                        pausePlayback();
                    }

                    break;
                case FOCUS_GAIN:
                    // Resumes only if an earlier loss set resumeOnFocus and playback is local.
                    pendingAction = action;
                    if (resumeOnFocus && getPlaybackTarget() == ReceiverType.NONE) {
                        resumePlayback();
                    }

                    break;
                case TOGGLE:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    if (isPlaying()) {
                        pauseIfPlaying(false);
                    } else {
                        resumeOrStartPlayback();
                    }
                    break;
                case LOAD_QUEUE_POSITION:
                    // Two request forms exist. A position plus data type indexes a selection held
                    // by itemQueue or trackCallbackRegistry. A data type plus sort asks the UI for
                    // a fresh song list. -1 marks a missing extra.
                    int newPosition = intent.getIntExtra(CURRENT_PLAYLIST_ID, -1);
                    int playQueueDataType = intent.getIntExtra(CURRENT_DATA_TYPE, -1);
                    int playQueueSort = intent.getIntExtra(CURRENT_SORT_TYPE, -1);
                    Bundle playQueueArguments = intent.getBundleExtra(CURRENT_ARGUMENTS);

                    ContentArguments playQueueArgument = null;

                    if (playQueueArguments != null) {
                        playQueueArgument = (ContentArguments) playQueueArguments
                                .getSerializable(getString(R.string.param_data_fragment_argument));
                    }

                    startUrl = intent.getStringExtra(INTENT_EXTRA_URI);
                    // queueMode comes from the PlaybackAction ordinal, and a missing extra means
                    // ordinal 0.
                    queueMode = PlaybackAction.values()[intent.getIntExtra(EXTRA_ADD_TO_QUEUE, 0)];

                    ContentListType queueType = playQueueDataType != -1
                            ? ContentListType.values()[playQueueDataType] : null;

                    if (newPosition != -1 && playQueueDataType != -1) {

                        resetPendingState();
                        switch (queueType) {
                            // The selection holds containers, and their songs are loaded one
                            // container at a time through pendingItems.
                            case MUSIC_ALBUMS:
                            case MUSIC_ARTISTS:
                            case MUSIC_GENRES:
                            case MUSIC_PLAYLISTS:

                                ItemSelection<FileItem> itemSelection = itemQueue.getSelection(newPosition);

                                if (itemSelection != null) {
                                    fromPlaylistQueue = itemSelection.isFromPlaylist();
                                    startPlaylist(itemSelection.getItems(), queueType);
                                }

                                startForeground(R.string.param_music_playback_service_started,
                                        buildNotification(trackTitle, trackSubtitle));
                                break;

                            default:
                                // The selection already holds tracks, so the queue is filled
                                // directly and the selected track becomes the current position.
                                ItemSelection<AudioFile> itemSelectionSongs = trackCallbackRegistry.getSelection(newPosition);

                                if (itemSelectionSongs != null) {
                                    fromPlaylistQueue = itemSelectionSongs.isFromPlaylist();
                                    // Casting a playlist hands the whole selection to the cast
                                    // side, starting from the selected track's URL.
                                    if (fromPlaylistQueue && CastLaunchManager.getInstance()
                                            .canPlayPlaylist(this.getApplicationContext())) {

                                        if (itemSelectionSongs.getSelectedItem() != null) {
                                            MediaUtils.prepareCastPlaylist(itemSelectionSongs.getSelectedItem().getUrl(),
                                                    itemSelectionSongs.getItems());
                                        }
                                    }
                                    queueManager.setTracks(itemSelectionSongs.getItems());

                                    queueManager.setCurrentPosition(itemSelectionSongs.getItems()
                                            .indexOf(itemSelectionSongs.getSelectedItem()));
                                }
                        }
                    } else if (playQueueDataType != -1 && playQueueSort != -1) {
                        fromPlaylistQueue = false;
                        Bundle arguments = new Bundle();

                        switch (queueType) {
                            // SONGS_ALL shares the handling of the per-container song lists.
                            case SONGS_ALL:

                            case MUSIC_ALBUM_SONGS:
                            case MUSIC_ARTIST_SONGS:
                            case MUSIC_GENRE_SONGS:
                            case MUSIC_PLAYLIST_SONGS:

                                resetPendingState();

                                if (playQueueArgument != null) {
                                    arguments.putSerializable(getString(R.string.param_data_fragment_argument),
                                            playQueueArgument);
                                }

                                isSearching = false;
                                // A non-empty search criterion turns the request into a search.
                                // isSearching then stops auto-advance after each track in
                                // handleTrackEnd.
                                if (playQueueArguments != null && playQueueArguments.containsKey(
                                        getString(R.string.param_search_criteria)) &&
                                        !TextUtils.isEmpty(playQueueArguments
                                                .getString(getString(R.string.param_search_criteria)))) {

                                    arguments.putString(getString(R.string.param_search_criteria),
                                            playQueueArguments.getString(
                                                    getString(R.string.param_search_criteria)));
                                    isSearching = true;
                                }

                                // Always clears the queue, since the requested list replaces
                                // whatever was playing.
                                setCurrentDataType(queueType, true);

                                needsQueueReload = true;

                                arguments.putInt(getString(R.string.param_current_data_type),
                                        playQueueDataType);
                                arguments.putInt(getString(R.string.param_current_sorting),
                                        playQueueSort);
                                // This path forces the cache on, while container loads in
                                // startDataFragment pass false.
                                arguments.putBoolean(getString(R.string.param_force_enable_cache), true);

                                postUiEvent(isSearching ? BusEvents.UiEvent.UI_DATA_SEARCH
                                                : BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED,
                                        arguments);

                                break;
                            default:
                                break;
                        }
                    }

                    break;

                case FINISH_PLAYBACK:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    finishPlayback();
                    break;
                case STOP_PLAYBACK:
                    startForeground(R.string.param_music_playback_service_started,
                            buildNotification(trackTitle, trackSubtitle));
                    pausePlayer();
                    handleStop(true, false);
                    break;
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, and the restart
        // delivers a null intent.
        return START_STICKY;
    }

    /**
     * Gets the current playback sink for the application.
     *
     * @return The ReceiverType that represents the target device
     */
    public ReceiverType getPlaybackTarget() {
        // Chromecast is checked first, so it wins when a ConnectSDK device is also connected.
        // Every ConnectSDK device, Roku included, is reported as LG.
        if (isChromecastConnected) {
            return ReceiverType.CHROMECAST;
        } else if (connectSdkManager != null && connectSdkManager
                .getConnectedDevice() != null && connectSdkManager.getConnectedDevice().isConnected()) {
            return ReceiverType.LG;
        } else {
            return ReceiverType.NONE;
        }
    }

    private void resetPendingState() {
        searchArguments = null;
        pendingItems = null;
        pendingDataType = null;
    }

    /**
     * Containers are played one after another. The queue is cleared, and the first container's
     * songs are requested right away.
     */
    private void startPlaylist(List<FileItem> items, ContentListType type) {
        queueManager.clear();

        pendingItems = items;
        pendingDataType = type;
        needsQueueReload = true;

        playNextPending();
    }

    /**
     * Returns true when a request was posted. Paging the current list comes before the next
     * pending container, and paging needs the bundle saved by postUiEvent plus an incomplete
     * loadInfo.
     */
    private boolean loadMoreIfAvailable() {
        if (searchArguments != null && loadInfo != null && !loadInfo.isComplete()) {
            postUiEvent(BusEvents.UiEvent.UI_MORE_DATA_NEEDED, searchArguments);
            return true;
        }

        // Because pendingItems and pendingDataType change together, a non-null type means
        // pendingItems is non-null.
        if (pendingDataType != null) {
            return playNextPending();
        }

        return false;
    }

    /**
     * Each call requests the songs of one container, in order. Returns false once all containers
     * are used.
     */
    private boolean playNextPending() {
        if (pendingItems.size() > 0) {
            startDataFragment(pendingItems.remove(0), pendingDataType);
            return true;
        }

        return false;
    }

    /**
     * loadInfo is dropped on every call, so paging starts over for the new list even when the
     * queue is kept.
     */
    private void setCurrentDataType(ContentListType contentListType, boolean clearQueue) {
        if (currentDataType != contentListType.ordinal() || clearQueue) {
            queueManager.clear();
        }

        loadInfo = null;

        currentDataType = contentListType.ordinal();
    }

    public int getCurrentDataType() {
        return currentDataType;
    }

    private void setDataTypeDefault(ContentListType contentListType) {
        setCurrentDataType(contentListType, false);
    }

    public boolean isAwaitingData() {
        return isLoadingData;
    }

    /**
     * Maps a container to its song-list type and asks the UI layer for that list, and the reply
     * arrives in onTemplateLoaded. isLoadingData stays true until then. Artist items must be
     * Thumbnail and genre items Document2 for the count casts to succeed.
     */
    private void startDataFragment(FileItem item, ContentListType sourceType) {
        switch (sourceType) {
            case MUSIC_ALBUMS:
                setDataTypeDefault(ContentListType.MUSIC_ALBUM_SONGS);

                ContentArguments.StringArgument albumArguments = new ContentArguments.StringArgument();
                albumArguments.stringArgument = item.getName();

                Bundle albumBundle = new Bundle();
                albumBundle.putInt(getString(R.string.param_current_data_type),
                        currentDataType);
                albumBundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        albumArguments);

                // The fragment is created only to look up the stored sort order of that list, so
                // the queue follows the order chosen there.
                DataFragment<AudioFile> fragment = new MusicAlbumSongsFragment();

                SortOrder nextSortType = ServiceLocator.get(AppPreferences
                        .class).loadSortType(fragment, fragment.getDefaultSortType());
                albumBundle.putInt(getString(R.string.param_current_sorting),
                        nextSortType.ordinal());

                albumBundle.putBoolean(getString(R.string.param_force_enable_cache), false);

                isLoadingData = true;
                postUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, albumBundle);

                break;
            case MUSIC_ARTISTS:
                setDataTypeDefault(ContentListType.MUSIC_ARTIST_SONGS);

                ContentArguments.MusicArtistGenreArgument artistArguments = new ContentArguments.MusicArtistGenreArgument();
                artistArguments.stringArgument = item.getName();
                artistArguments.count = ((Thumbnail) item).getCount();

                Bundle artistBundle = new Bundle();
                artistBundle.putInt(getString(R.string.param_current_data_type),
                        currentDataType);
                artistBundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        artistArguments);

                fragment = new MusicArtistSongsFragment();
                nextSortType = ServiceLocator.get(AppPreferences.class)
                        .loadSortType(fragment, fragment.getDefaultSortType());
                artistBundle.putInt(getString(R.string.param_current_sorting), nextSortType.ordinal());

                artistBundle.putBoolean(getString(R.string.param_force_enable_cache), false);

                isLoadingData = true;
                postUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, artistBundle);

                break;
            case MUSIC_GENRES:
                setDataTypeDefault(ContentListType.MUSIC_GENRE_SONGS);

                ContentArguments.MusicArtistGenreArgument genreArguments = new ContentArguments.MusicArtistGenreArgument();
                genreArguments.stringArgument = item.getName();
                genreArguments.count = ((Document2) item).getCount();

                Bundle genreBundle = new Bundle();
                genreBundle.putInt(getString(R.string.param_current_data_type),
                        currentDataType);
                genreBundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        genreArguments);

                fragment = new MusicGenreSongsFragment();
                nextSortType = ServiceLocator.get(AppPreferences.class)
                        .loadSortType(fragment, fragment.getDefaultSortType());
                genreBundle.putInt(getString(R.string.param_current_sorting),
                        nextSortType.ordinal());

                genreBundle.putBoolean(getString(R.string.param_force_enable_cache), false);

                isLoadingData = true;
                postUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, genreBundle);

                break;
            case MUSIC_PLAYLISTS:
                setDataTypeDefault(ContentListType.MUSIC_PLAYLIST_SONGS);

                ContentArguments.StringArgument playlistArguments = new ContentArguments.StringArgument();
                playlistArguments.stringArgument = item.getName();

                Bundle playlistBundle = new Bundle();
                playlistBundle.putInt(getString(R.string.param_current_data_type),
                        currentDataType);
                playlistBundle.putSerializable(getString(R.string.param_data_fragment_argument),
                        playlistArguments);

                fragment = new MusicPlaylistSongsFragment();
                nextSortType = ServiceLocator.get(AppPreferences.class)
                        .loadSortType(fragment, fragment.getDefaultSortType());
                playlistBundle.putInt(getString(R.string.param_current_sorting),
                        nextSortType.ordinal());

                playlistBundle.putBoolean(getString(R.string.param_force_enable_cache), false);
                isLoadingData = true;
                postUiEvent(BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED, playlistBundle);

                break;
            default:
                break;
        }
    }

    /**
     * Performs actions on the back end based on updates received from the ui
     * such as pausing on incoming calls or opening the app.
     *
     * @param documentRequest The message to be handled by playback logic
     */
    public void onEventBackgroundThread(DocumentRequest documentRequest) {

        // Runs on an EventBus background thread. Only UiCommand payloads are handled.
        if (!(documentRequest.getModel() instanceof BusEvents.UiCommand)) {
            return;
        }

        BusEvents.UiCommand command = (BusEvents.UiCommand) documentRequest
                .getModel();

        switch (command) {
            case CMD_TEMPLATE_UPDATE:
                onTemplateLoaded(documentRequest.getExtras());
                break;

            case CMD_PHONE_CALL_RINGING:
            case CMD_PHONE_CALL_OFFHOOK:
                // setPausedByUser(true) sets resumeOnFocus, which CMD_PHONE_CALL_IDLE checks
                // before resuming.
                if (isPlaying() && hasActiveQueue()) {
                    setPausedByUser(true);
                    pausePlayback();
                }
                break;
            case CMD_PHONE_CALL_IDLE:
                if (isPausedByUser() && hasActiveQueue()) {
                    // Clearing audioFocusLost lets the local player start even if the focus
                    // request that follows is not granted.
                    audioFocusLost = false;
                    setPausedByUser(false);
                    resumePlayback();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends a ui update.
     *
     * @param command The UiEvent to be sent
     * @param content The parameters for the command
     */
    public void postUiEvent(BusEvents.UiEvent command, Bundle content) {

        // Data and search requests are remembered so loadMoreIfAvailable can resend the same
        // bundle as UI_MORE_DATA_NEEDED. The bundle is stored by reference, not copied.
        if (command == BusEvents.UiEvent.UI_CURRENT_DATA_NEEDED || command == BusEvents.UiEvent.UI_DATA_SEARCH) {
            searchArguments = content;
        }
        DocumentRequest msg = new DocumentRequest(command, content);
        eventBus.post(msg);
    }


    /**
     * Performs a check on data being loaded in response to a music queue change
     * request. If the data response matches that callback it used to populate
     * the queue, and allows the music queue to advance.
     *
     * @param extras Data extras passed into the callback for data load
     */
    protected void onTemplateLoaded(final Bundle extras) {
        //Handle data to be entered in adapter and action bar
        boolean isCorrectData = true;
        // Replies without items or a data type are ignored.
        if (!extras.containsKey(getString(R.string.param_template_loaded_items)) ||
                !extras.containsKey(getString(R.string.param_current_data_type))) {
            return;
        }

        // While a search is active, a reply whose LoadInfo carries no criterion or a different one
        // belongs to an earlier query and is dropped. An empty saved criterion aborts the whole
        // reply.
        if (searchArguments != null && searchArguments
                .containsKey(getString(R.string.param_search_criteria))) {
            if (extras.containsKey(getString(R.string.param_template_items_load_info))) {
                String search = searchArguments
                        .getString(getString(R.string.param_search_criteria));

                if (TextUtils.isEmpty(search)) {
                    return;
                }

                LoadInfo loadInfo = (LoadInfo) extras.getSerializable(getString(R.string
                        .param_template_items_load_info));

                if (loadInfo != null && (loadInfo.getSearchCriteria() == null || !search
                        .equals(loadInfo.getSearchCriteria()))) {
                    isCorrectData = false;
                }
            }
        }

        // Tracks from a playlist queue were set directly, so replies are not applied to them.
        if (isCorrectData && !fromPlaylistQueue) {

            int dataType = extras.getInt(getString(R.string.param_current_data_type));

            ContentListType listType = ContentListType.values()[dataType];

            // Only replies for the list type being queued are used. Replies for other screens pass
            // through untouched.
            if (isSongListType(listType) && currentDataType == listType.ordinal()) {
                DocumentLists model = (DocumentLists) extras
                        .getSerializable(getString(R.string.param_template_loaded_items));


                List<AudioFile> loadedAudioFiles = new ArrayList<>();


                if (model != null && model.getItems() != null) {
                    loadedAudioFiles.addAll((List<AudioFile>) model.getItems());
                }

                loadInfo = (LoadInfo) extras.getSerializable(getString(R.string.param_template_items_load_info));

                // Filter non audio items based on the playback target
                if (!isConnectedToDevice()) {
                    Iterator<AudioFile> fileIterator = loadedAudioFiles.iterator();
                    while (fileIterator.hasNext()) {
                        if (!fileIterator.next().canPlayLocally()) {
                            fileIterator.remove();
                        }
                    }
                } else {
                    Iterator<AudioFile> fileIterator = loadedAudioFiles.iterator();
                    while (fileIterator.hasNext()) {
                        if (fileIterator.next().isExcludedFromCast()) {
                            fileIterator.remove();
                        }
                    }
                }

                // If the data is a repeat of a previous request, then do not duplicate the entries
                if (model != null && model.getItems() != null && lastDataHash == model.hashCode()) {
                    loadedAudioFiles.clear();
                }

                if (model != null) {
                    lastDataHash = model.hashCode();
                }

                queueManager.addTracks(loadedAudioFiles, loadInfo, needsQueueReload);

                isLoadingData = false;

                playbackReporter.dispatch(77);

                // When filtering leaves the queue empty, the next pending container is tried, or
                // playback finishes when none remain.
                if (queueManager.getTracks().isEmpty()) {
                    if (hasLoadedItems()) {
                        playNextPending();
                    } else {
                        playbackReporter.dispatch(78);
                        finishPlayback();
                    }
                } else {
                    // The start track is chosen once per reload. It is the track whose URL matches
                    // startUrl (unchanged if none matches), else position 0, else the track after
                    // the current one when it exists. Example: current 4 of 10 moves to 5, while
                    // current 9 of 10 stays.
                    if (needsQueueReload && queueManager.mayHaveNext()) {
                        needsQueueReload = false;

                        // If we were passed a URI, play the track with that URI
                        if (!TextUtils.isEmpty(startUrl)) {
                            for (int i = 0; i < queueManager.getTracks().size(); i++) {
                                AudioFile check = queueManager.getTracks().get(i);
                                if (check.getUrl().equals(startUrl)) {
                                    queueManager.setCurrentPosition(i);
                                    break;
                                }
                            }
                        } else if (queueManager.getCurrentPosition() == 0) {
                            queueManager.setCurrentPosition(0);
                        } else if (queueManager.getTracks().size() > queueManager
                                .getCurrentPosition() + 1) {
                            queueManager.setCurrentPosition(queueManager.getCurrentPosition() + 1);
                        }

                        maybeLoadNext();
                    }
                }
            }
        }
    }

    private boolean isSongListType(ContentListType contentListType) {
        switch (contentListType) {

            case SONGS_ALL:

            case MUSIC_ALBUM_SONGS:
            case MUSIC_ARTIST_SONGS:
            case MUSIC_GENRE_SONGS:
            case MUSIC_PLAYLIST_SONGS:
                return true;
            default:
                return false;
        }
    }

    /**
     * Another player in the app is paused first so two sources never play at once.
     */
    private void resumeOrStartPlayback() {
        if (PlayerManager.isPlaying()) {
            PlayerManager.pausePlayer();
        }

        // Resume instead of reloading when the content is already loaded on the player
        if ((isPrepared || isChromecastBusy() || isLgPaused()) && !isPlaying()) {
            if (getPlaybackTarget() == ReceiverType.NONE) {
                this.resumeOnFocus = true;
            }

            resumePlayback();
        } else if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(trackSubtitle) &&
                !TextUtils.isEmpty(trackTitle)) {
            playSong(currentUrl, trackSubtitle, trackTitle, artworkUrl);
            showNotification(trackSubtitle, trackTitle);

        }
    }

    /**
     * Clearing resumeOnFocus keeps a user pause from being undone by a later focus gain.
     */
    private void pauseIfPlaying(boolean isReplaceNotification) {
        if (isPlaying()) {
            resumeOnFocus = false;
            pausePlaybackInternal(isReplaceNotification);
        }
    }

    /**
     * Sets the service in a foreground state such that it cannot be reclaimed
     * during low memory conditions.
     *
     * @param rightDrawerOpen Whether to enter foreground with right drawer open
     */
    public void enterForeground(boolean rightDrawerOpen) {
        // Only enters the foreground while something is playing. The flag still makes later
        // resumes and prepares call startForeground.
        this.isForeground = true;
        this.rightDrawerOpen = rightDrawerOpen;

        if (isPlaying()) {
            startForeground(R.string.param_music_playback_service_started,
                    buildNotification(trackTitle, trackSubtitle));
        }
    }

    /**
     * Releases the foreground state of this service such that it can be reclaim
     * during low memory conditions.
     */
    public void exitForeground() {
        isForeground = false;

        hideMediaControls();
        stopForeground(true);
    }

    public boolean isStopped() {
        return isHeld;
    }

    public void setHeld(boolean isStopped) {
        this.isHeld = isStopped;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each step is null-checked because onCreate can return before queueManager and
        // audioManager are set.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        if (queueManager != null) {
            queueManager.release();
        }

        if (chromecastManager != null) {
            chromecastManager.removeVideoCastConsumer(chromecastListener);
            chromecastManager.decrementUiCounter();
        }

        if (connectSdkManager != null) {
            connectSdkManager.removeManagerListener(connectSdkListener);
        }

        if (queueManager != null) {
            queueManager.stop();
            queueManager.reset();
        }

        broadcastNowPlaying(false, false);
        if (playbackReporter != null) {
            playbackReporter.dispatch(77);
        }

        cancelIdleTimer();
        unregisterHeadsetReceiver();
        unregisterMediaButtonReceiver();

        // Focus is abandoned only while held.
        if (!audioFocusLost && audioManager != null) {
            audioManager.abandonAudioFocus(this);
            audioFocusLost = true;
        }
        exitForeground();

        if (notificationManager != null) {
            notificationManager.cancel(R.string.param_music_playback_service_started);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // hasBoundClient decides in handleStop whether finishing playback may stop the service.
        hasBoundClient = true;
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        hasBoundClient = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        hasBoundClient = false;

        // An unbound service with nothing queued, pending or loading stops itself.
        if (!hasActiveQueue()) {
            stopSelf();
        }

        // true if you would like onRebind() to be called
        // instead of onBind() the next time a client call bindService()
        return true;
    }

    /**
     * Builds a notification for music playback.
     *
     * @param title      The title of track being played
     * @param subtitle   The subtitle of track being played
     * @return The built Notification object
     */
    private Notification buildNotification(String title, String subtitle) {


        // Registering the same channel ID on every build still leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("music_notification",
                    "Music notification", importance);
            notificationChannel.setDescription("Music notification");

            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "music_notification");
        mBuilder.setContentTitle(title)
                .setContentText(subtitle);

        // Add Cover Art and Placeholder
        Bitmap artwork = artworkUrl == null || artworkUrl.isEmpty() ? defaultArtwork :
                ServiceLocator.get(ConnectorImageCache.class).getBitmap(artworkUrl);

        mBuilder.setLargeIcon(artwork);
        mBuilder.setSmallIcon(R.drawable.icon_notification);
        mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Add click handler for persistent notification
        Intent resultIntent = new Intent(this, NowPlayingActivity.class);
        resultIntent.putExtra(RIGHT_DRAWER, rightDrawerOpen);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        boolean isPlaying = isPlaying();

        mBuilder.setContentIntent(resultPendingIntent);

        // Add playback controls

        // Previous
        Intent previousIntent = new Intent(this, MusicPlaybackService.class);
        previousIntent.putExtra(EXTRA_ACTION, PREVIOUS);

        // Play/Pause
        Intent playPauseIntent = new Intent(this, MusicPlaybackService.class);
        // The middle button carries PAUSE or PLAY according to the state at build time. The
        // notification has to be rebuilt after every play or pause change to stay correct.
        playPauseIntent.putExtra(EXTRA_ACTION, isPlaying ? PAUSE : PLAY);

        // Skip
        Intent nextIntent = new Intent(this, MusicPlaybackService.class);
        nextIntent.putExtra(EXTRA_ACTION, SKIP);

        // Stop
        Intent stopIntent = new Intent(this, MusicPlaybackService.class);
        stopIntent.putExtra(EXTRA_ACTION, FINISH_PLAYBACK);

        // Each action gets its own request code (1 to 4) because PendingIntents that differ only
        // in extras count as the same intent. With a shared code, FLAG_UPDATE_CURRENT would give
        // every button the extras of the last one built.
        mBuilder.addAction(R.drawable.ic_skip_previous, "",
                PendingIntent.getService(this, 1, previousIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.addAction(isPlaying ? R.drawable.icon_pause_white :
                        R.drawable.icon_play_white, "",
                PendingIntent.getService(this, 2, playPauseIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        mBuilder.addAction(R.drawable.ic_skip_next, "",
                PendingIntent.getService(this, 3, nextIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // Swiping the notification away sends FINISH_PLAYBACK.
        mBuilder.setDeleteIntent(PendingIntent.getService(this, 4,  stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT));

        android.support.v4.media.app.NotificationCompat.MediaStyle stockStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
        stockStyle.setShowActionsInCompactView(0, 1, 2);
        mBuilder.setStyle(stockStyle);

        // Set playback state for lock screen controls
        if (remoteClient != null) {
            int iconVisibility = isPlaying ? RemoteControlClient.PLAYSTATE_PLAYING :
                    RemoteControlClient.PLAYSTATE_PAUSED;
            remoteClient.setPlaybackState(iconVisibility);

            // Track metadata shown on the lock screen
            RemoteControlClient.MetadataEditor mediaMetadata = remoteClient.editMetadata(true);

            long duration = getDuration();
            mediaMetadata.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
            mediaMetadata.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, title);
            mediaMetadata.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, subtitle);

            mediaMetadata.apply();
        }

        return mBuilder.build();

    }

    /**
     * editMetadata(true) starts from empty metadata, so applying it clears the previous track's
     * fields.
     */
    private void hideMediaControls() {
        if (remoteClient != null) {
            remoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

            // Start with a fresh metadata set with no references to title, etc.
            RemoteControlClient.MetadataEditor mediaMetadata = remoteClient.editMetadata(true);
            mediaMetadata.apply();
        }
    }

    /**
     * Nothing is posted while a Chromecast is connected.
     */
    private void showNotification(String subtitle, String title) {
        if (!isChromecastConnected) {
            notificationManager.notify(R.string.param_music_playback_service_started,
                    buildNotification(subtitle, title));
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // While the last focus intent was FOCUS_LOST, system focus callbacks are ignored until
        // requestAudioFocus runs again.
        if (pendingAction != FOCUS_LOST) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:

                    audioFocusLost = false;
                    // Resumes only when a loss paused playback, the player is prepared and the
                    // audio is local.
                    if (resumeOnFocus && isPrepared && getPlaybackTarget() == ReceiverType.NONE) {
                        resumePlayback();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    audioFocusLost = true;
                    // Setting resumeOnFocus before pausing lets the next AUDIOFOCUS_GAIN restart
                    // playback. A remote target keeps playing, since its audio does not use this
                    // device's focus.
                    if (isPlaying() && getPlaybackTarget() == ReceiverType.NONE) {
                        resumeOnFocus = true;
                        pausePlaybackInternal(false);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    audioFocusLost = true;
                    if (isPlaying() && getPlaybackTarget() == ReceiverType.NONE) {
                        resumeOnFocus = true;
                        pausePlaybackInternal(false);
                    }
                    break;
                // Ducking leaves playback unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                default:
                    break;
            }
        }
    }

    /** After the cast device's track was read, the now-playing state is sent out again. */
    public void syncCastStatus() {
        broadcastNowPlaying(isPlaying(), true);
    }

    /** Plays the fully downloaded copy of url from localPath. */
    public void playSong(String url, String localPath) {
        playSong(localPath, null, null, null);
    }

    public boolean isPlaying() {
        switch (getPlaybackTarget()) {
            case CHROMECAST:
                // 2: playing, 4: buffering
                return chromecastManager != null && (chromecastManager
                        .getPlaybackStatus() == 2
                        || chromecastManager
                        .getPlaybackStatus() == 4);

            case LG:
                return connectSdkManager != null && connectSdkManager
                        .getPlaybackStatus() == MediaControl.PlayStateStatus.Playing;

            default:
                // MediaPlayer.isPlaying throws IllegalStateException in some player states, so any
                // failure counts as not playing.
                try {
                    return mediaPlayer != null && isPrepared && mediaPlayer.isPlaying();
                } catch (Exception mayThrow) {
                    return false;
                }
        }
    }

    /**
     * Returns milliseconds, or these markers: -3 when the local player is not prepared and no next
     * track exists, 0 when not prepared but a next track exists, and -2 for a ConnectSDK device
     * that cannot report play state. 0 is also returned after any exception.
     */
    public int getCurrentPosition() {
        try {
            switch (getPlaybackTarget()) {
                case CHROMECAST:
                    // 2: playing, 4: buffering, 3: paused
                    if (chromecastManager != null && (chromecastManager
                            .getPlaybackStatus() == 2
                            || chromecastManager
                            .getPlaybackStatus() == 4 ||
                            chromecastManager
                                    .getPlaybackStatus() == 3)) {
                        lastPosition = (int) chromecastManager.getCurrentMediaPosition();
                        return lastPosition;
                    }
                    break;

                case LG:
                    break;

                default:
                    if (mediaPlayer != null && isPrepared) {
                        return mediaPlayer.getCurrentPosition();
                    } else {
                        return hasPendingLoad() ? 0 : -3;
                    }
            }

            // The ConnectSDK position is read only while playing or buffering. At other times the
            // cached lastPosition is returned.
            if (connectSdkManager != null && (connectSdkManager.getPlaybackStatus()
                    == MediaControl.PlayStateStatus.Playing || connectSdkManager
                    .getPlaybackStatus() == MediaControl.PlayStateStatus.Buffering)) {
                lastPosition = connectSdkManager.getCurrentMediaPosition();
            } else if (connectSdkManager != null && !connectSdkManager
                    .hasPlayStateSubscribeCapability()) {
                lastPosition = -2;
            }

            return lastPosition;
        } catch (Exception illegalState) {
            // Ignore this error
        }

        return 0;
    }

    public int getDuration() {
        // 0 whenever the duration is unknown or reading it fails.
        try {
            switch (getPlaybackTarget()) {
                case CHROMECAST:
                    return chromecastManager != null ? (int) chromecastManager
                            .getMediaDuration() : 0;

                case LG:
                    return connectSdkManager != null ? connectSdkManager
                            .getMediaDuration() : 0;

                default:
                    if (mediaPlayer != null && isPrepared) {
                        return mediaPlayer.getDuration();
                    }
                    break;
            }
        } catch (Exception o) {
            // Probably an illegal state exception
        }

        return 0;
    }

    /**
     * Reads resumeOnFocus, the flag that a focus gain, a call end or a device disconnect uses to
     * resume playback.
     */
    public boolean isPausedByUser() {
        return resumeOnFocus;
    }

    public void setPausedByUser(boolean pausedByUser) {
        resumeOnFocus = pausedByUser;
    }

    public void resumePlayback() {
        // Does nothing without the storage permission.
        if (PermissionManager.isStorageGranted()) {
            startPlayback();

            if (isForeground) {
                startForeground(R.string.param_music_playback_service_started,
                        buildNotification(trackTitle, trackSubtitle));
            }

            updateNowPlaying(true);

            if (playbackReporter != null) {
                playbackReporter.dispatch(77);
            }
        }
    }

    public void finishPlayback() {
        stopAndUpdate(true, false);
    }

    /**
     * Stops every target regardless of which one is active.
     */
    public void releaseAll() {

        pausePlayer();
        stopChromecastPlayback();
        stopRokuPlayback();


    }

    /**
     * After reset the player is idle and needs a new data source, which is why isPrepared is
     * cleared. cancelAll removes every notification posted by the app.
     */
    private void pausePlayer() {

        try {
            if (isPrepared && mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            isPrepared = false;

            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }

            notificationManager.cancelAll();

        } catch (IllegalStateException noAction) {
        }
    }

    private void stopChromecastPlayback() {
        // The remote session is stopped when no media info is available, or when the current item
        // is a music track or untyped and the queue also holds non-audio items.
        if (isChromecastConnected && chromecastManager != null) {
            try {
                com.google.android.gms.cast.RemoteMediaPlayer remotePlayer = chromecastManager.getRemoteMediaPlayer();
                boolean shouldTerminate = true;
                if (remotePlayer != null && chromecastManager.getRemoteMediaPlayer().getMediaInfo() != null) {
                    MediaInfo info = chromecastManager.getRemoteMediaPlayer().getMediaInfo();
                    int mediaType;
                    if (info != null && info.getMetadata() != null) {
                        mediaType = info.getMetadata().getMediaType();
                    } else {
                        mediaType = -1;
                    }
                    // 3: music track
                    if (mediaType != 3 && mediaType != -1 || !hasNonAudioItems()) {
                        shouldTerminate = false;
                    }
                }

                com.google.android.gms.cast.MediaStatus queue = chromecastManager.getMediaStatus();
                if (shouldTerminate && queue != null && !(queue.getPlayerState() == 0)) {
                    chromecastManager.stop();
                }
            } catch (Exception illegalState) {
                AppLogger.getInstance().log(TAG, Level.SEVERE, illegalState);
            }
        }
    }

    protected boolean hasNonAudioItems() {
        if (chromecastManager.getMediaQueue() != null) {
            for (com.google.android.gms.cast.MediaQueueItem queueItem : chromecastManager.getMediaQueue().getQueueItems()) {
                // 3: music track
                if (queueItem.getMedia().getMetadata() != null
                        && queueItem.getMedia().getMetadata().getMediaType() != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    private void stopRokuPlayback() {
        // Applies only while a ConnectSDK device is the target. Roku sessions are closed outright,
        // and other devices receive a stop command.
        if (connectSdkManager != null) {
            if (getPlaybackTarget() == ReceiverType.LG
                    && connectSdkManager.getMediaControl() != null) {
                try {
                    boolean shouldTerminate = false;
                    // With no remote media information the session is always stopped. Otherwise it
                    // is stopped only for a music track or an untyped item.
                    if (connectSdkManager.getRemoteMediaInformation() != null) {
                        MediaInfo info = connectSdkManager.getRemoteMediaInformation();
                        int mediaType;
                        if (info != null && info.getMetadata() != null) {
                            mediaType = info.getMetadata().getMediaType();
                        } else {
                            mediaType = -1;
                        }
                        // 3: music track
                        if (mediaType == 3 || mediaType == -1) {
                            shouldTerminate = true;
                        }
                    } else {
                        shouldTerminate = true;
                    }

                    if (shouldTerminate) {
                        if (connectSdkManager.getMediaControl() instanceof RokuService) {
                            connectSdkManager.closeCurrentSession();
                        } else {
                            int targetState = MediaUtils.toPlayerState(connectSdkManager
                                    .getPlaybackStatus());
                            // 1: idle
                            connectSdkManager.getMediaControl().stop(getPlayStateListener(targetState,
                                    1));
                        }
                    }
                } catch (Exception illegalState) {
                    AppLogger.getInstance().log(TAG, Level.SEVERE, illegalState);
                }
            }
        }
    }

    public void stopAndUpdate(boolean isCurrentPosition, boolean isUpdateNowPlaying) {
        // Releases every player, then handleStop decides between stopping the service and
        // resetting state.
        releaseAll();

        handleStop(isCurrentPosition, isUpdateNowPlaying);
    }

    private void handleStop(boolean isCurrentPosition, boolean isUpdateNowPlaying) {
        // With isCurrentPosition set and no bound client, the service stops itself and onDestroy
        // does the cleanup. Otherwise, unless isUpdateNowPlaying is set, the queue is reset,
        // listeners are told nothing is playing and the foreground is dropped. With
        // isUpdateNowPlaying set the queue is kept, which the handoff to a cast device relies on.
        if (isCurrentPosition && !hasBoundClient) {
            stopSelf();
        } else {
            if (!isUpdateNowPlaying) {
                if (queueManager != null) {
                    queueManager.stop();
                    queueManager.reset();
                }

                broadcastNowPlaying(false, false);
                exitForeground();

                if (playbackReporter != null) {
                    playbackReporter.dispatch(73);
                }
            }
        }
    }

    /**
     * The service leaves the foreground while paused but keeps the notification, so the controls
     * stay available. With isUpdateNotification the lock-screen controls are hidden. Otherwise
     * isForeground stays true so the next resume re-enters the foreground, and before Lollipop the
     * notification removed by stopForeground is posted again.
     */
    public void pausePlaybackInternal(boolean isUpdateNotification) {
        switch (getPlaybackTarget()) {
            case CHROMECAST:
                try {
                    if (chromecastManager != null) {
                        chromecastManager.pause();
                    }
                } catch (Exception ex) {
                    AppLogger.getInstance().log(TAG, Level.SEVERE, ex);
                }
                break;
            case LG:
                if (connectSdkManager != null && connectSdkManager.getMediaControl() != null) {
                    int targetState = MediaUtils.toPlayerState(connectSdkManager.getPlaybackStatus());
                    // 3: paused
                    connectSdkManager.getMediaControl().pause(getPlayStateListener(targetState,
                            3));
                }
                break;
            default:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
        }

        if (isUpdateNotification) {
            hideMediaControls();
            showNotification(trackTitle, trackSubtitle);

            stopForeground(false);
        } else {
            this.isForeground = true;
            stopForeground(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
            showNotification(this.trackTitle, this.trackSubtitle);
        }
        updateNowPlaying(false);
        playbackReporter.dispatch(77);
    }

    public void pausePlayback() {
        pausePlaybackInternal(true);
    }

    /**
     * @param position The time in milliseconds to skip to in the playing track
     */
    public void seekTo(int position) {
        switch (getPlaybackTarget()) {
            case CHROMECAST:
                try {
                    if (chromecastManager != null) {
                        chromecastManager.seek(position);
                    }
                } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
                    AppLogger.getInstance().log(TAG, Level.SEVERE, ex);
                } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
                    AppLogger.getInstance().log(TAG, Level.SEVERE, ex);
                }
                break;
            case LG:
                // Ignored when the ConnectSDK device cannot seek.
                if (connectSdkManager != null && connectSdkManager.hasSeekCapability()) {
                    connectSdkManager.seek(position, null);
                }
                break;
            default:
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(position);
                }
        }
    }

    /**
     * @return boolean indicating whether the player is seekable
     */
    public boolean canSeek() {
        // A ConnectSDK device must support play-state subscription, which matches the -2 marker in
        // getCurrentPosition.
        switch (getPlaybackTarget()) {
            case LG:
                return connectSdkManager != null && connectSdkManager.hasPlayStateSubscribeCapability();
            default:
                return true;
        }
    }

    /**
     * Returns whether the user is connected to a device such as a Chromecast or
     * Lg device.
     *
     * @return true if audio is playing through an external device
     */
    public boolean isConnectedToDevice() {
        return getPlaybackTarget() != ReceiverType.NONE;
    }

    /**
     * Exposes the friendly name for the remote device being cast to
     *
     * @return A human readable name for the device
     */
    public String getDeviceName() {
        ReceiverType target = getPlaybackTarget();
        switch (target) {
            case CHROMECAST:
                return chromecastManager != null ? chromecastManager.getDeviceName() :
                        target.toString();
            case LG:
                return connectSdkManager != null ? connectSdkManager.getConnectedDevice()
                        .getFriendlyName() : target.toString();
        }

        return target.toString();
    }

    private void updateNowPlaying(boolean isPlaying) {
        broadcastNowPlaying(isPlaying, true);
    }

    /**
     * Sends event bus update for currently playing track.
     *
     * @param isPlaying         Whether the player is in a started state
     * @param isShowNowPlaying Whether it is necessary to broadcast now playing view
     */
    private void broadcastNowPlaying(boolean isPlaying, boolean isShowNowPlaying) {
        if (eventBus != null) {
            Bundle bundle = new Bundle();

            TrackInfo trackInfo = new TrackInfo();
            trackInfo.setArtist(trackSubtitle);
            trackInfo.setTitle(trackTitle);

            bundle.putSerializable(getString(R.string.param_track_info), trackInfo);
            bundle.putBoolean(getString(R.string.param_music_is_playing), isPlaying);
            bundle.putBoolean(getString(R.string.param_show_now_playing), isShowNowPlaying);

            eventBus.post(new DocumentRequest(BusEvents.UiEvent.UI_NOW_PLAYING_UPDATE, (bundle)));
        }
    }

    public void playTrack(String path) {
        playSong(path, trackSubtitle, trackTitle, artworkUrl);
    }

    public void playTrackWithInfo(String path) {
        if (queueManager != null) {
            TrackInfo trackInfo = queueManager.getCurrentTrackInfo();

            trackSubtitle = trackInfo.getArtist();
            trackTitle = trackInfo.getTitle();
            artworkUrl = trackInfo.getArtworkUrl();
        }
        playSong(path, trackSubtitle, trackTitle, artworkUrl);
    }

    /**
     * Title and subtitle are cleared first and set again by whichever branch handles the track. A
     * local setup with no MediaPlayer therefore leaves no stale track info.
     */
    public void playSong(String path, String subtitle, String title, String artworkUrl) {
        if (!PermissionManager.isPhoneGranted()) {
            return;
        }
        // Request audio focus and register the media button receiver
        requestAudioFocus();
        currentUrl = path;

        boolean isLoadSuccess = true;

        trackSubtitle = null;
        trackTitle = null;

        // On a remote target the loader depends on how this call was reached. fromCast (set by
        // skipNext) and isPreviousSkip (set by skipPrevious) load a single track. Otherwise
        // queueMode chooses between sending the whole queue, the current track, or the rest of the
        // queue.
        if (getPlaybackTarget() != ReceiverType.NONE) {
            trackTitle = title;
            trackSubtitle = subtitle;

            if (fromCast) {
                if (CastLaunchManager.getInstance().getCastingDevice() !=
                        ReceiverType.CHROMECAST) {
                    isLoadSuccess = castLaunchManager.loadMusic(
                            MusicPlaybackService.this,
                            getCurrentTrackInfo(),
                            resumePosition);
                } else {
                    try {
                        if (fromPlaylistQueue) {
                            chromecastManager.queueNext(
                                    (JSONObject) null);
                        } else {
                            com.google.android.gms.cast.MediaQueueItem mediaQueueItem = new com.google.android.gms.cast.MediaQueueItem
                                    .Builder(castLaunchManager
                                    .getMusicChromecastMediaInfo(
                                            path,
                                            artworkUrl,
                                            subtitle,
                                            title,
                                            ""))
                                    .setAutoplay(true)
                                    .setPreloadTime(20.0D)
                                    .build();
                            chromecastManager.queueAppendItem(mediaQueueItem, null);
                        }
                    } catch (Exception ex) {
                        AppLogger.getInstance().log(TAG, Level.WARNING, ex);
                        isLoadSuccess = false;
                    }
                }
            } else {
                // Track load depends on whether we arrived here from a previous-track skip

                if (!isPreviousSkip) {

                    switch (queueMode) {
                        case ADD_PLAYLIST_TO_QUEUE:
                            isLoadSuccess = castLaunchManager.loadMusicPlaylist(
                                    MusicPlaybackService.this,
                                    path,
                                    getCurrentTrackInfo(),
                                    queueManager.getTracks(),
                                    true);
                            break;

                        case PLAY_PLAYLIST:
                            isLoadSuccess = castLaunchManager.loadMusicPlaylist(
                                    MusicPlaybackService.this,
                                    path,
                                    getCurrentTrackInfo(),
                                    queueManager.getTracks(),
                                    false);
                            break;

                        // ADD_TO_QUEUE sends only the current track.
                        case ADD_TO_QUEUE:
                            List<AudioFile> itemList = new ArrayList<>();
                            itemList.add(queueManager.getCurrentTrack());

                            isLoadSuccess = castLaunchManager.loadMusicPlaylist(
                                    MusicPlaybackService.this,
                                    path,
                                    getCurrentTrackInfo(),
                                    itemList,
                                    true);
                            break;

                        default:

                            boolean childOfPlaylist = false;

                            // needsLoad is set after a local prepare and cleared after a
                            // successful cast load, so the first cast after local playback sends
                            // the remaining queue. Example: 6 tracks at position 2 gives
                            // subList(2, 6), tracks 2 to 5. This applies to a Chromecast or to a
                            // device with the model name checked here. Other targets get a single
                            // track starting at resumePosition.
                            if (needsLoad &&
                                    (getPlaybackTarget() == ReceiverType.CHROMECAST ||
                                            (connectSdkManager != null &&
                                                    connectSdkManager.getConnectedDevice() != null &&
                                                    connectSdkManager.getConnectedDevice().getModelName() != null &&
                                                    connectSdkManager.getConnectedDevice().getModelName().equals("SeagateCast")))) {
                                childOfPlaylist = true;
                            }

                            isLoadSuccess = childOfPlaylist ? castLaunchManager.loadMusicPlaylist(
                                    MusicPlaybackService.this,
                                    path,
                                    getCurrentTrackInfo(),
                                    queueManager.getTracks().subList(queueManager.getCurrentPosition(), queueManager.getTracks().size()),
                                    false) : castLaunchManager.loadMusic(
                                    MusicPlaybackService.this,
                                    getCurrentTrackInfo(),
                                    resumePosition);
                            break;
                    }
                } else {
                    if (CastLaunchManager.getInstance().getCastingDevice() !=
                            ReceiverType.CHROMECAST) {
                        isLoadSuccess = castLaunchManager.loadMusic(
                                MusicPlaybackService.this,
                                getCurrentTrackInfo(),
                                resumePosition);
                    } else {
                        try {
                            if (fromPlaylistQueue) {
                                chromecastManager.queuePrev(
                                        (JSONObject) null);
                            } else {
                                com.google.android.gms.cast.MediaQueueItem mediaQueueItem = new com.google.android.gms.cast.MediaQueueItem
                                        .Builder(castLaunchManager
                                        .getMusicChromecastMediaInfo(
                                                path,
                                                artworkUrl,
                                                subtitle,
                                                title,
                                                ""))
                                        .setAutoplay(true)
                                        .setPreloadTime(20.0D)
                                        .build();
                                chromecastManager.queueInsertBeforeItem(mediaQueueItem,
                                        chromecastManager.getMediaQueue().getCurrentItem()
                                                .getItemId(),
                                        null);
                            }
                        } catch (Exception ex) {
                            AppLogger.getInstance().log(TAG, Level.WARNING,
                                    ex);
                            isLoadSuccess = false;
                        }
                    }
                }
            }

            if (isLoadSuccess) {
                needsLoad = false;
                TrackerHolder trackerHolder = ServiceLocator
                        .get(TrackerHolder.class);
                trackerHolder.getPrimaryTracker().send((new HitBuilders.EventBuilder())
                        .setCategory("User Interaction")
                        .setAction("Song Casted")
                        .build());

                EventTracker.sendEvent("cast_song");

                Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                        .putCustomAttribute("Song Casted",
                                MediaUtils2.formatForAnalytics(getPlaybackTarget().toString())));

            }

            // resumePosition applies to one remote load only.
            resumePosition = 0;
            updateNowPlaying(true);

            playbackReporter.dispatch(73);
        } else {

            try {
                isPrepared = false;

                if (mediaPlayer != null) {
                    trackTitle = title;
                    trackSubtitle = subtitle;
                    this.artworkUrl = artworkUrl;

                    updateNowPlaying(true);

                    resumeOnFocus = false;

                    // The old player is released and a new one created for every track, so no
                    // listener or state carries over from the previous track.
                    mediaPlayer.reset();
                    mediaPlayer.release();

                    mediaPlayer = null;
                    mediaPlayer = new MediaPlayer();

                    mediaPlayer.setVolume(volume, volume);
                    // Listeners are attached before prepareAsync so onPrepared and onError cannot
                    // be missed.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);

                    if (isForeground) {
                        startForeground(R.string.param_music_playback_service_started,
                                buildNotification(trackTitle, trackSubtitle));
                    }

                    playbackReporter.dispatch(73);

                    // Playback starts in onPrepared. needsLoad is set only once preparation has
                    // been requested.
                    mediaPlayer.prepareAsync();
                    needsLoad = true;
                }
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "General - Could " +
                        "not open audio file " + " for playback." + e);
                // On failure the path is recorded as unplayable and a toast is shown. The
                // analytics below still run.
                resumeOnFocus = false;
                hideMediaControls();

                stopForeground(true);

                playbackReporter.dispatch(73);

                reportUnsupportedFormat(path);
            }
            TrackerHolder trackerHolder = ServiceLocator
                    .get(TrackerHolder.class);
            trackerHolder.getPrimaryTracker().send((new HitBuilders.EventBuilder())
                    .setCategory("User Interaction")
                    .setAction("Music Playback")
                    .build());

            EventTracker.sendEvent("music_playback");

            Answers.getInstance().logCustom(new CustomEvent("User Interaction")
                    .putCustomAttribute("Music Playback",
                            MediaUtils2.formatForAnalytics(path)));

        }

        // Both flags apply to a single call and are cleared whichever path ran.
        fromCast = false;
        isPreviousSkip = false;
    }

    public synchronized void releasePlayer() {

        if(mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
        }

        if (proxyManager != null) {
            proxyManager.stopProxy();
            proxyManager.closeConnections();
            proxyManager.clearRequests();
            proxyManager.shutdown();
            proxyManager = null;
        }

        if (webView != null) {
            webView.stopLoading();
        }
    }

    private void reportUnsupportedFormat(String path) {
        AppPreferences appPreferences = ServiceLocator
                .get(AppPreferences.class);
        appPreferences.markUnplayable(path);

        // Display a message indicating that we cannot play this format
        SMApplication application = ServiceLocator
                .get(SMApplication.class);
        Context context = application.getApplicationContext();

        Toast.makeText(context, context.getString(R.string.format_not_supported),
                Toast.LENGTH_LONG).show();
    }

    private void reportPlaybackError(String path) {
        AppPreferences appPreferences = ServiceLocator
                .get(AppPreferences.class);
        appPreferences.markUnplayable(path);

        // Display a message indicating that we cannot play this file
        SMApplication application = ServiceLocator
                .get(SMApplication.class);
        Context context = application.getApplicationContext();

        Toast.makeText(context, context.getString(R.string.native_player_error_message),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Clearing resumeOnFocus here makes the onCompletion that follows stop instead of
        // advancing. The failing URL is recorded as unplayable.
        resumeOnFocus = false;
        isPrepared = false;

        reportPlaybackError(currentUrl);

        // Returning false triggers onCompletion
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onTrackFinished();
    }

    private void onTrackFinished() {
        handleTrackEnd(true);
    }

    private void skipToNext() {
        isAutoAdvancing = true;
        handleTrackEnd(false);
    }

    /**
     * A natural end (checkShuffle true) advances only while resumeOnFocus is true, and only
     * onPrepared sets it. onError clears it first, so a track that fails is not followed by an
     * automatic skip. skipToNext passes false and always advances. Every path leaves resumeOnFocus
     * false until the next onPrepared.
     */
    private void handleTrackEnd(boolean checkShuffle) {
        if (!resumeOnFocus && checkShuffle) {
            resumeOnFocus = false;
        }
        else {
            resumeOnFocus = false;

            // A locked queue replays the same position instead of moving on.
            if (isLocked) {
                queueManager.playTrack(queueManager.getCurrentPosition(), isLocked);
            } else if ((fromPlaylistQueue || !isSearching) && queueManager != null) {
                if (queueManager.hasNext()) {
                    maybeLoadNext();
                    queueManager.playNext(false);
                } else {
                    // At the end of the loaded tracks the next page or the next pending container
                    // is requested. needsQueueReload then lets onTemplateLoaded choose the start
                    // track once the data arrives.
                    if (!loadMoreIfAvailable()) {
                        // Only a natural end releases the players. A forced skip at the end leaves
                        // the current state as it is.
                        if (checkShuffle) {
                            showNotification(trackTitle, trackSubtitle);
                            releaseAll();
                        }
                        playbackReporter.dispatch(77);
                    } else {
                        needsQueueReload = true;
                    }

                }
            } else {
                if (checkShuffle) {
                    mediaPlayer.pause();
                }
                playbackReporter.dispatch(77);
            }
        }
    }

    /**
     * resumeOnFocus is set even when focus is missing, so a later AUDIOFOCUS_GAIN starts the
     * prepared track. isPrepared is only set after startPlayback, which does not check it.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        try {
            resumeOnFocus = true;

            if (audioFocusLost) {
                mediaPlayer.pause();
            } else {
                startPlayback();
            }
            isPrepared = true;

            if (isForeground) {
                startForeground(R.string.param_music_playback_service_started,
                        buildNotification(trackTitle, trackSubtitle));
            }

            playbackReporter.dispatch(77);
        } catch (IllegalStateException ise) {
            // A prepared player that refuses to start is marked unplayable and released. The
            // finally block still dispatches the update.
            resumeOnFocus = false;
            isPrepared = false;

            AppPreferences appPreferences = ServiceLocator
                    .get(AppPreferences.class);
            appPreferences.markUnplayable(currentUrl);

            try {
                mediaPlayer.release();
            } finally {
                mediaPlayer = new MediaPlayer();
                playbackReporter.dispatch(77);
            }
        }
    }

    /**
     * Does nothing without the phone permission. A local start waits for focus: when focus is
     * denied the track stays prepared and the focus-gain callback starts it.
     */
    private void startPlayback() {
        if (PermissionManager.isPhoneGranted()) {
            switch (getPlaybackTarget()) {
                case CHROMECAST:
                    try {
                        // Keeps the catch of this checked exception legal
                        if (false) {
                            throw (com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException) null;
                        }
                        chromecastManager.play();
                    } catch (
                            com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException ex) {
                        AppLogger.getInstance().log(Level.SEVERE, ex);
                    } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
                        AppLogger.getInstance().log(Level.SEVERE, ex);
                    } catch (
                            com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
                        AppLogger.getInstance().log(Level.SEVERE, ex);
                    }
                    break;
                case LG:
                    if (connectSdkManager != null && connectSdkManager.getMediaControl() != null) {
                        int targetState = MediaUtils.toPlayerState(connectSdkManager.getPlaybackStatus());
                        // 2: playing
                        connectSdkManager.getMediaControl().play(getPlayStateListener(targetState, 2));
                    }
                    break;

                default:
                    requestAudioFocus();
                    if (!audioFocusLost) {
                        // After a device disconnect the saved position is applied once before
                        // start.
                        seekToSavedPosition(mediaPlayer);
                        mediaPlayer.start();
                    }
                    break;
            }
        }
    }

    /**
     * Resetting pendingAction re-enables onAudioFocusChange after an explicit FOCUS_LOST intent.
     * On Android O and later a delayed grant does not equal AUDIOFOCUS_REQUEST_GRANTED, so
     * audioFocusLost stays set until the AUDIOFOCUS_GAIN callback clears it. The media button
     * receiver is registered only on the change from lost to held.
     */
    private void requestAudioFocus() {
        pendingAction = -1;

        //Request audio focus for playback
        int status;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        status = audioManager.requestAudioFocus(audioFocusRequest);
        } else {
        status = audioManager.requestAudioFocus(this,  AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        boolean success = (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        // Register for media button events
        if (audioFocusLost && success) {
            registerMediaButtonReceiver();
            audioFocusLost = false;
        }
    }

    /**
     * seekOnResume makes this a one-shot seek. A lastPosition of 0 or a negative marker is never
     * used as a target.
     */
    private void seekToSavedPosition(MediaPlayer mediaPlayer) {
        if (seekOnResume && lastPosition > 0) {
            seekOnResume = false;
            mediaPlayer.seekTo(lastPosition);
        }
    }


    /**
     * Accepts only loopback http URLs ending in .mp3, and only on a mobile network. A WebView must
     * be created and used on the main thread, hence the post to the main looper.
     */
    public void loadWebStream(final String urlString) {

        if (TextUtils.isEmpty(urlString) || !urlString.startsWith("http://127.0.0.1:")
                || !urlString.endsWith(".mp3")) {
            return;
        }

        ConnectivityManager testConnectivity = (ConnectivityManager) (ServiceLocator
                .get(SMApplication.class)).getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = testConnectivity.getActiveNetworkInfo();
        boolean isMobile = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
        if (!isMobile) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    webView = new WebView(MusicPlaybackService.this);
                }

                webView.loadUrl(urlString);
            }
        });
    }

    public void onTrackChanged(String title, String url) {
        scheduleIdleTimer();
    }


    /**
     * Any earlier timer is cancelled first. When the controller is neither playing nor paused, one
     * PreloadTask runs 5000 ms later. Each Timer owns its own thread, and cancel ends it.
     */
    public void scheduleIdleTimer() {
        cancelIdleTimer();

        boolean isPlaying = ServiceLocator.get(BusinessManager.class).sourceHelper.isPlaying();
        boolean isPaused = ServiceLocator.get(BusinessManager.class).sourceHelper.isPaused();

        if (!isPlaying && !isPaused) {
            idleTimer = new Timer();
            int WAIT_IDLE = 5000;
            idleTimer.schedule(new PreloadTask(), WAIT_IDLE);
        }
    }

    public boolean cancelIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
            return true;
        }
        return false;
    }

    /**
     * Switches PreloadTask from walking ahead of the current track to following the head of the
     * pending queue.
     */
    protected boolean isFixedPreload = false;

    public TrackInfo getCurrentTrackInfo() {
        return queueManager != null ? queueManager.getCurrentTrackInfo() : new TrackInfo();
    }

    public boolean hasQueue() {
        return queueManager != null && queueManager.isShuffle();
    }

    public void setShuffle(boolean shuffle) {
        if (queueManager != null) {
            queueManager.setShuffle(shuffle);
        }
    }

    public boolean hasNextTrack() {
        return queueManager != null && queueManager.hasPrevious();
    }

    public boolean hasPendingLoad() {
        return queueManager != null && queueManager
                .hasNext();
    }

    public boolean canSkipForwardCast() {
        if (chromecastManager.getMediaQueue() != null) {
            return (chromecastManager != null && isChromecastConnected) &&
                    chromecastManager
                            .getMediaQueue().getCount() > 2 && chromecastManager.getMediaQueue().getCurrentItemPosition() >=
                    1;
        }

        return false;
    }

    public boolean canSkipBackCast() {
        if (chromecastManager.getMediaQueue() != null) {
            return (chromecastManager != null && isChromecastConnected) &&
                    chromecastManager
                            .getMediaQueue().getCurrentItemPosition() < chromecastManager
                            .getMediaQueue().getCount() - 1;
        }

        return false;
    }

    public boolean hasShuffle() {
        return queueManager != null && queueManager.shouldRepeatTrack();
    }

    /**
     * True when anything is queued, waiting in pendingItems or loading, or when a connected
     * Chromecast queue holds non-audio items. onUnbind and the remote status callbacks rely on it.
     */
    public boolean hasActiveQueue() {
        return (queueManager != null && queueManager.getTracks().size() > 0)
                || hasLoadedItems() || isLoadingData || (isChromecastConnected && hasNonAudioItems());
    }

    public boolean hasLoadedItems() {
        return pendingItems != null && pendingItems.size() > 0;
    }

    /**
     * fromCast makes the next playSong load a single track on a remote device. A notification skip
     * with repeat on calls playNext even when hasNext is false. A skip at the end while a load is
     * running is ignored.
     */
    public void skipNext(boolean isUpdateNotification) {
        fromCast = true;
        if (isChromecastConnected) {
            try {
                chromecastManager.setSkipBackward(false);
                chromecastManager.queueJumpToItem(castLaunchManager.getNextAppropriateItemPosition(chromecastManager.getMediaQueue().getCurrentItemPosition(), 3), (JSONObject) null);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
                ex.printStackTrace();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
                ex.printStackTrace();
            }
        } else if ((isUpdateNotification && queueManager.shouldRepeatTrack()) || queueManager.hasNext()) {
            maybeLoadNext();
            queueManager.playNext(true);
        } else if (!isLoadingData) {
            loadMoreIfAvailable();
        }
    }

    private boolean maybeLoadNext() {
        // Request more data once the queue is within three tracks of its end
        if (!isLoadingData && (loadInfo != null && !loadInfo.isComplete() || hasLoadedItems()) && queueManager
                .getTracks().size() <= queueManager.getCurrentPosition() + 3) {
            loadMoreIfAvailable();
            return true;
        }

        return false;
    }

    /**
     * isPreviousSkip makes playSong load only the selected track on a remote device.
     */
    public void skipPrevious(boolean isUpdateNotification) {
        isPreviousSkip = true;
        if (isChromecastConnected) {
            try {
                chromecastManager.setSkipBackward(true);
                chromecastManager.queueJumpToItem(castLaunchManager.getPreviousAppropriateItemPosition(chromecastManager.getMediaQueue().getCurrentItemPosition(), 3), (JSONObject) null);
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
                ex.printStackTrace();
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
                ex.printStackTrace();
            }
        } else if ((isUpdateNotification && queueManager != null && queueManager.shouldRepeatTrack()) || (queueManager != null && queueManager.hasPrevious())) {
            queueManager.playPrevious(true);
        }
    }

    public void togglePlayPause() {

        if (isPlaying()) {
            pauseIfPlaying(true);
        } else {
            resumeOrStartPlayback();
        }
    }

    public int getAudioSessionId() {
        // 0 when there is no player.
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Binder giving clients access to this service.
     */
    public class LocalBinder extends Binder {
        public MusicPlaybackService getService() {
            // Return this instance of LocalService so clients can call public methods
            return MusicPlaybackService.this;
        }
    }

    /////////   Special handling for switching to chromecast

    /**
     * Default chromecast listener
     */
    com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer chromecastListener = new com
            .google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl() {

        @Override
        public void onFailed(int resourceId, int statusCode) {

            String reason = "Not Available";
            if (resourceId > 0) {
                reason = getString(resourceId);
            }

            Log.e(TAG, "Action failed, reason:  " + reason + ", status code: "
                    + statusCode);

        }

        @Override
        public void onConnectivityRecovered() {
        }

        @Override
        public void onCastAvailabilityChanged(boolean castPresent) {
        }

        @Override
        public void onApplicationConnected(
                com.google.android.gms.cast.ApplicationMetadata appMetadata, String sessionId,
                boolean wasLaunched) {
            onChromecastConnected();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended() was called with cause: " + cause);

        }

        // Connecting hands local playback over. The position is saved and the local player
        // released in onConnectSdkReady.
        @Override
        public void onConnected() {
            isChromecastConnected = true;
            onConnectSdkReady();
        }

        @Override
        public void onDisconnected() {
            isChromecastConnected = false;
            onChromecastDisconnected();
        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            // Remote status is ignored without an active queue. The local queue advances when the
            // Chromecast reports idle-finished and currentQue is past queItems.
            if (!hasActiveQueue()) {
                return;
            }

            MediaInfo current = castLaunchManager.getLastKnownMediaInfo();

            int queItems = 0;
            int currentQue = 0;

            if (castLaunchManager.getCastingDevice() == ReceiverType
                    .CHROMECAST) {
                try {

                    com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager sessionInit = castLaunchManager.getChromecastManager(getApplicationContext());
                    current = sessionInit.getRemoteMediaInformation();
                    queItems = sessionInit.getMediaQueue().getCount();
                    currentQue = sessionInit.getMediaQueue().getCurrentItemPosition();
                } catch (Exception ex) {
                    AppLogger.getInstance().log(TAG, Level.WARNING, ex);
                }
            }

            if (current != null) {
                // 3: music track
                if (current.getMetadata().getMediaType() == 3) {
                    playbackReporter.dispatch(77);
                    // Player idle (1) because the item finished (1)
                    if (chromecastManager.getPlaybackStatus() == 1 &&
                            chromecastManager.getIdleReason() == 1 &&
                            currentQue > queItems) {
                        skipToNext();
                    }
                }
            }
        }

        @Override
        public void onDataMessageReceived(String message) {
            // Custom messages from the receiver. The buffering state keeps onMediaQueueUpdated
            // from treating an empty queue during buffering as the end.
            if (message.equals("buffering")) {
                isBuffering = true;
            } else if (message.equals("playing")) {
                isBuffering = false;
            }
        }

        @Override
        public void onMediaQueueUpdated(List<com.google.android.gms.cast.MediaQueueItem> queueItems,
                com.google.android.gms.cast.MediaQueueItem item, int repeatMode, boolean shuffle) {

            // Player idle (1) because the item finished (1)
            if (queueItems != null && queueItems.isEmpty() &&
                    chromecastManager.getPlaybackStatus() == 1 &&
                    chromecastManager.getIdleReason() == 1 && !isBuffering) {
                finishPlayback();
                playbackReporter.dispatch(80);
            }
        }

    };

    // ConnectSDK listener
    ConnectSDKManagerListener connectSdkListener = new ConnectSDKManagerListener() {
        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Hands over first, then resumes on the device if local playback was running.
            onConnectSdkReady();
            onChromecastConnected();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            onChromecastDisconnected();
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, final DeviceService.PairingType pairingType) {

        }

        @Override
        public void playerStateChanged(MediaControl.PlayStateStatus playerStatus) {
            MediaInfo current;

            if (!hasActiveQueue()) {
                return;
            }

            current = castLaunchManager.getLastKnownMediaInfo();

            if (current != null) {
                // 3: music track
                if (current.getMetadata().getMediaType() == 3) {
                    playbackReporter.dispatch(77);
                    // isAutoAdvancing, set by skipToNext, keeps repeated Finished reports from
                    // skipping more than once. It is cleared when the device reports Playing or
                    // Buffering.
                    if (connectSdkManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Finished && !isAutoAdvancing) {
                        skipToNext();
                    } else if (connectSdkManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Playing ||
                            connectSdkManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Buffering) {
                        isAutoAdvancing = false;
                    }
                }
            }

        }
    };

    private void onChromecastConnected() {
        // Set on every connect, so a later disconnect resumes locally whenever resumeOnFocus is
        // still true.
        wasConnectedPlaying = true;
        if (resumeOnFocus) {
            resumeOrStartPlayback();
        }
    }

    private void onConnectSdkReady() {
        // The local position is kept twice: resumePosition for the remote load and lastPosition
        // for the local seek after a disconnect. stopAndUpdate(false, true) releases the players
        // but keeps the queue.
        exitForeground();

        if (mediaPlayer != null && isPrepared) {
            resumePosition = mediaPlayer.getCurrentPosition();
            lastPosition = resumePosition;
            wasConnectedPlaying = true;
        }
        stopAndUpdate(false, true);

    }

    private void onChromecastDisconnected() {

        // Resume playback if it was playing
        if (resumeOnFocus && wasConnectedPlaying) {
            wasConnectedPlaying = false;
            seekOnResume = true;
            resumeOrStartPlayback();
        } else {
            if (queueManager != null) {
                queueManager.reset();
            }

            if (playbackReporter != null) {
                playbackReporter.dispatch(77);
            }

            broadcastNowPlaying(false, false);
        }

    }

    /**
     * False when no Chromecast is connected or when the check fails.
     */
    private boolean isChromecastBusy() {
        try {
            if (isChromecastConnected) {
                return chromecastManager.isRemoteMediaLoaded();
            }
        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
            AppLogger.getInstance().log(TAG, Level.SEVERE, ex);
        } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
            AppLogger.getInstance().log(TAG, Level.SEVERE, ex);
        }
        return false;
    }

    private boolean isLgPaused() {
        return getPlaybackTarget() == ReceiverType.LG ?
                (connectSdkManager.getPlaybackStatus() == MediaControl.PlayStateStatus.Paused) : false;
    }

    /**
     * Reports the outcome of a ConnectSDK play, pause or stop to every manager listener. On
     * success it publishes the second constructor argument, which is the state the command asked
     * for (for example 3 for pause). On error it publishes the first, which callers pass as the
     * device status from before the command.
     */
    protected class StatusResponseListener implements ResponseListener<Object> {

        private int pendingState;
        private int currentState;

        public StatusResponseListener(int targetState, int currentState) {
            this.pendingState = targetState;
            this.currentState = currentState;
        }

        public void updateStates(int targetState, int currentState) {
            this.pendingState = targetState;
            this.currentState = currentState;
        }

        @Override
        public void onError(ServiceCommandError error) {

            if (connectSdkManager != null) {
                connectSdkManager.updateCurrentPlayStateStatus((MediaControl.PlayStateStatus
                        .convertPlayerStateToPlayStateStatus(pendingState)));
                for (ConnectSDKManagerListener listener : connectSdkManager
                        .getConnectSDKManagerListenerListeners()) {
                    listener.playerStateChanged(MediaControl.PlayStateStatus
                            .convertPlayerStateToPlayStateStatus(pendingState));
                }
            }
        }

        @Override
        public void onSuccess(Object object) {

            if (connectSdkManager != null) {
                connectSdkManager
                        .updateCurrentPlayStateStatus((MediaControl.PlayStateStatus
                                .convertPlayerStateToPlayStateStatus(currentState)));
                for (ConnectSDKManagerListener listener : connectSdkManager
                        .getConnectSDKManagerListenerListeners()) {
                    listener.playerStateChanged(MediaControl.PlayStateStatus
                            .convertPlayerStateToPlayStateStatus(currentState));
                }
            }
        }
    }

    /**
     * One listener instance is shared by all ConnectSDK commands, and each call overwrites its
     * states. A late reply to an earlier command is therefore reported with the states of the
     * latest one.
     */
    protected synchronized StatusResponseListener getPlayStateListener(
            int targetState, int currentState) {

        if (playStateListener == null) {
            playStateListener = new StatusResponseListener(targetState,
                    currentState);
        } else {
            playStateListener.updateStates(targetState, currentState);
        }

        return playStateListener;
    }
}
