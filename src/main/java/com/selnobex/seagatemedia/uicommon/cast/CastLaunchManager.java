/*
 * Routes media casting between a Google Cast session, held by the companion library's
 * VideoCastManager, and a Connect SDK device, wrapped by ConnectSDKManager, through one
 * process-wide instance from getInstance. Most load methods use the Cast manager when it reports a
 * connection and otherwise fall back to the Connect SDK device if it has the needed capability.
 * Items become MediaInfo objects whose URLs may have their IPv4 host swapped for the direct
 * concurrent mode address, then are played, queued or handed to a playlist service. The last item
 * sent is remembered so controller screens can be reopened later. Photo casts are delayed through
 * a Handler so that only the latest request runs.
 */
package com.selnobex.seagatemedia.uicommon.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.connectsdk.core.ImageInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.AnalyticsTracker;
import com.selnobex.seagatemedia.analytics.DiagnosticInfo;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.service.ReceiverType;
import com.selnobex.seagatemedia.business.service.TrackInfo;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.ui.activities.LgVideoCastControllerActivity;
import com.selnobex.seagatemedia.ui.activities.NowPlayingActivity;
import com.selnobex.seagatemedia.ui.activities.SlideShowActivity;
import com.selnobex.seagatemedia.ui.queue.QueueListViewActivity;
import com.selnobex.seagatemedia.ui.queue.QueueManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Manage launching of controller screens.
 */
public class CastLaunchManager {
    private static final String CAST_DEVICE_NAME = "ExampleReceiver";
    /**
     * Preload time in seconds given to each MediaQueueItem built here, both in queue batches and
     * in single photo appends, so the receiver can start buffering that long before the item
     * begins.
     */
    private static final int PRELOAD_TIME_S = 20;
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, between loadPhoto and the real cast.
     * A newer loadPhoto inside this window replaces the pending one.
     */
    private static final long PHOTO_CAST_DELAY = 500;
    /**
     * Created lazily by getChromecastManager and never rebuilt. getCastingDevice, canPlayPlaylist
     * and manuallyStartVideoController dereference it directly, so getChromecastManager or one of
     * the load methods must have run first.
     */
    private VideoCastManager mCastManager;
    /**
     * The secondary tracker receives the diagnostic screen views built from DiagnosticInfo. The
     * primary tracker receives the user-interaction events.
     */
    private Tracker mRawTracker;
    private Tracker mTracker;
    /**
     * Created lazily by getConnectSDKManager. closeSessions, disconnect and getCastingDevice
     * dereference it directly, so it must exist before they are called.
     */
    private ConnectSDKManager mConnectSDKManager;
    /**
     * Replacement host used by tryChangeIPForDirectConcurrentMode. While it is null or empty,
     * every stream, poster and thumbnail URL passes through unchanged.
     */
    private String mExternalIpForDirectConcurrentMode;
    private Handler mPhotoCastDelayHandler;
    /**
     * A single reusable runnable. Each new photo request overwrites its fields, so at most one
     * photo cast is pending at a time.
     */
    private PhotoCastDelayRunnable mPhotoCastDelayRunnable;
    /**
     * The last item handed to a receiver. Each play path sets it, resetLastKnownSessionParams
     * clears it, and launchControllerActivity reads it for ReceiverType.LG and as the fallback
     * when the Cast remote info can't be read.
     */
    private MediaInfo mLastKnownMediaInfo;
    /**
     * The photo and its start arguments are kept so launchPhotoController can reopen
     * SlideShowActivity. Both must be non-null at that moment or nothing is shown.
     */
    private ImageFile mLastKnownPhotoItem;
    private Bundle mLastKnownPhotoArgs;
    /**
     * Autoplay value for the next batch of queue items. cancelItemAutoplaySetting sets it to
     * false, and the queue insert method restores it to true after building one batch.
     */
    private boolean shouldAutoPlayItem = true;
    private static CastLaunchManager sInstance;

    /**
     * Constructor.
     */
    private CastLaunchManager() {
        // Both trackers are fetched once at construction, so ServiceLocator must already hold a
        // TrackerHolder when getInstance is first called.
        mRawTracker = ServiceLocator.get(TrackerHolder.class).getSecondaryTracker();
        mTracker = ServiceLocator.get(TrackerHolder.class).getPrimaryTracker();
        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none. The first getInstance call must therefore come from a Looper thread, and
        // delayed photo casts later run on that thread.
        mPhotoCastDelayHandler = new Handler();
        mPhotoCastDelayRunnable = new PhotoCastDelayRunnable();
    }

    /**
     * Synchronized so that two threads racing on first use can't each build a separate instance
     * with its own managers and handler.
     */
    public static synchronized CastLaunchManager getInstance() {
        if (sInstance == null) {
            sInstance = new CastLaunchManager();
        }
        return sInstance;
    }

    /**
     * Sets the external IP for direct concurrent mode.
     *
     * @param p2pExternalIP - the new external IP for direct concurrent mode.
     */
    public void setExternalIpForDirectConcurrentMode(String p2pExternalIP) {
        mExternalIpForDirectConcurrentMode = p2pExternalIP;
    }

    /**
     * Validate whether local device can start casting.
     *
     * @param context - any valid Context
     * @return true if can start casting, otherwise false
     */
    public boolean canStartCasting(Context context, String connectedDeviceName) {
        // Casting is allowed only when the source helper reports casting available and the app is
        // in neither direct nor remote mode. Only then are the casting status and start events
        // sent before returning true.
        if (ServiceLocator.get(BusinessManager.class).sourceHelper.isCastingAvailable()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper.isDirectMode()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteMode()) {
            AnalyticsTracker.sendCastingStatus();
            EventTracker.sendStartCasting();
            return true;
        }
        // On refusal a long toast shows the string formatted with this phone's Build.MODEL first
        // and the caller's connected device name second, matching the order of the format
        // arguments.
        Toast.makeText(context, String.format(context.getString(R.string.cast_connect_same_network), Build.MODEL, connectedDeviceName), Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Disconnect any existing cast session.
     */
    public void disconnect() {
        // Cancelled first so a photo cast still waiting out its delay doesn't start after
        // disconnect has been requested.
        cancelPhotoCastDelayHandler();
        if (isConnected()) {
            // Both disconnects are posted to the main looper whatever the caller's thread. An
            // exception is logged at SEVERE instead of propagating, and an exception from the Cast
            // disconnect skips the Connect SDK disconnect in the same try block.
            Handler disconnectHandler = new Handler(Looper.getMainLooper());
            disconnectHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mCastManager.disconnect();
                        mConnectSDKManager.disconnect();
                    } catch (Exception e) {
                        AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
                    }
                }
            });
        }
    }

    /**
     * Get the Chromecast manager, creating it on first use.
     *
     * @param context - any valid Context
     * @return ChromecastManager instance
     */
    public VideoCastManager getChromecastManager(Context context) {
        // Built once per process. Later calls return the same manager, so a change to the
        // oldChromecastReceiver preference is not picked up after the first creation.
        if (mCastManager == null) {
            PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
            String configuredReceiverId;
            // The preference defaults to false, which selects the second receiver id.
            if (preferenceStore.getBooleanWithDefault("oldChromecastReceiver", false)) {
                configuredReceiverId = "YOUR_OLD_RECEIVER_APP_ID";
            } else {
                configuredReceiverId = "YOUR_RECEIVER_APP_ID";
            }

            // The namespace, notification actions, lock screen and launch options chosen here stay
            // fixed for the life of the process, because the manager is never rebuilt.
            com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration.Builder builder =
                    new com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration.Builder(configuredReceiverId)
                    .enableDebug().enableLockScreen()
                    .addNamespace("urn:x-cast:testExampleReceiver")
                    .enableNotification().setCastControllerImmersive(false)
                    .setLaunchOptions(false, Locale.getDefault()).setNextPrevVisibilityPolicy(2)
                    .addNotificationAction(5, false).addNotificationAction(1, true)
                    .addNotificationAction(4, true).setForwardStep(10);

            // The dialog factory has to be set on the builder before build(). After
            // VideoCastManager.initialize the configuration can no longer be changed.
            CastRouteDialogFactory castRouteDialogFactory = new CastRouteDialogFactory();
            builder.setMediaRouteDialogFactory(castRouteDialogFactory);
            mCastManager = VideoCastManager.initialize(context, builder.build());
        }
        return mCastManager;
    }

    private String tryChangeIPForDirectConcurrentMode(String originURL, String replacementIP) {
        if (TextUtils.isEmpty(originURL) ||
            TextUtils.isEmpty(replacementIP)) {
            return originURL;        // String don't have enough information for manipulation.
        } else {
            String regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
            return originURL.replaceFirst(regex, replacementIP);
        }
    }


    /**
     * Returns null when the item's extension maps to no MIME type, and the load methods treat that
     * null as an unsupported format. The poster and the path both go through the IP swap, so the
     * receiver reaches the same host for the image and the stream.
     */
    private MediaInfo getVideoMediaInfoForChromecast(VideoItem videoItem) {
        Uri thumbUri = null;
        String mimeType = MediaUtils2.getMimeType(videoItem.getExtension());

        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        String poster;
        // A missing poster becomes an empty string, so Uri.parse always gets a non-null argument.
        if (!TextUtils.isEmpty(videoItem.getPosterUrl())) {
            poster = tryChangeIPForDirectConcurrentMode(videoItem.getPosterUrl(), mExternalIpForDirectConcurrentMode);
        } else {
            poster = "";
        }
        thumbUri = Uri.parse(poster);

        // MEDIA_TYPE_MOVIE is the value launchControllerActivity's first case matches when it
        // reopens the video controller.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", videoItem.getTitle());
        // The remote id is placed in SUBTITLE, so controller screens that read the subtitle show
        // that id.
        metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", videoItem.getRemoteId());
        // An empty studio, or "none" in any letter case, is sent as an empty string. For example,
        // "None" and "NONE" both become "". toLowerCase uses the default locale.
        if (TextUtils.isEmpty(videoItem.getStudio()) || videoItem.getStudio().toLowerCase().equals("none")) {
            metadata.putString("com.google.android.gms.cast.metadata.STUDIO", "");
        } else {
            metadata.putString("com.google.android.gms.cast.metadata.STUDIO", videoItem.getStudio());
        }
        if (thumbUri != null) {
            metadata.addImage(new com.google.android.gms.common.images.WebImage(thumbUri));
            metadata.addImage(new com.google.android.gms.common.images.WebImage(thumbUri));
        }

        String path = tryChangeIPForDirectConcurrentMode(videoItem.getPath(), mExternalIpForDirectConcurrentMode);
        // STREAM_TYPE_BUFFERED marks the content as a file of known length rather than a live
        // stream. The content id is the swapped path, which getNewItemsToAddOnly later compares.
        MediaInfo media = new MediaInfo.Builder(path)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .build();
        return media;
    }

    /**
     * Public builder of a Cast audio item from raw strings. The MIME type comes from the stream
     * URL's file extension, so a URL without a recognised extension returns null. It serves both
     * Cast playback and the previousMedia value of the Connect SDK music playlist.
     */
    public MediaInfo getMusicChromecastMediaInfo(String streamUrl, String coverUrl,
            String artist, String title, String album) {
        Uri thumbUri = null;
        String fileExtension = MediaUtils2.getFileExtension(streamUrl);
        String mimeType = MediaUtils2.getMimeType(fileExtension);

        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        // A null cover becomes an empty string. A non-null cover goes through the IP swap even
        // when it is empty.
        if (coverUrl != null) {
            coverUrl = tryChangeIPForDirectConcurrentMode(coverUrl, mExternalIpForDirectConcurrentMode);
        } else {
            coverUrl = "";
        }
        thumbUri = Uri.parse(coverUrl);

        // The artist goes into SUBTITLE and the album into STUDIO, the same keys the video builder
        // uses for remote id and studio.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", artist);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", title);
        metadata.putString("com.google.android.gms.cast.metadata.STUDIO", album);
        if (thumbUri != null) {
            metadata.addImage(new com.google.android.gms.common.images.WebImage(thumbUri));
            metadata.addImage(new com.google.android.gms.common.images.WebImage(thumbUri));
        }

        String path = tryChangeIPForDirectConcurrentMode(streamUrl, mExternalIpForDirectConcurrentMode);
        MediaInfo media = new MediaInfo.Builder(path)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .build();
        return media;
    }

    /**
     * Connect SDK counterpart used for music playlists. It returns null when the path's extension
     * has no MIME type. Its image list holds exactly one entry: the swapped cover, or an empty
     * ImageInfo when there is no cover.
     */
    private com.connectsdk.core.MediaInfo getMusicMediaInfoForConnectSDK(
            AudioFile audioFile) {
        String fileExtension = MediaUtils2.getFileExtension(audioFile.getPath());
        String mimeType = MediaUtils2.getMimeType(fileExtension);
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        Uri thumbUri = null;
        String cover = audioFile.getCoverUrl();
        if (cover != null) {
            cover = tryChangeIPForDirectConcurrentMode(cover, mExternalIpForDirectConcurrentMode);
            thumbUri = Uri.parse(cover);
        }

        List<ImageInfo> images = new ArrayList<>();
        if (thumbUri != null) {
            images.add(new ImageInfo(thumbUri.toString()));
        } else {
            images.add(new ImageInfo(""));
        }

        String path = tryChangeIPForDirectConcurrentMode(audioFile.getPath(), mExternalIpForDirectConcurrentMode);
        com.connectsdk.core.MediaInfo media = null;
        // The constructor takes title before artist. Album, which the Cast builder puts in STUDIO,
        // is not carried here.
        media = new com.connectsdk.core.MediaInfo(path, mimeType, audioFile.getTitle(), audioFile.getArtist(), images);
        return media;
    }

    /**
     * Uses STREAM_TYPE_NONE because a still image has no stream. The photo metadata,
     * MEDIA_TYPE_PHOTO, is matched by the photo case in launchControllerActivity and carries only
     * the title.
     */
    private MediaInfo getPhotoMediaInfo(ImageFile photoItem) {
        Uri thumbUri = null;
        String mimeType = MediaUtils2.getMimeType(photoItem.getExtension());

        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }

        String thumbString;
        if (!TextUtils.isEmpty(photoItem.getThumbnailUrl())) {
            thumbString = tryChangeIPForDirectConcurrentMode(photoItem.getThumbnailUrl(), mExternalIpForDirectConcurrentMode);
        } else {
            thumbString = "";
        }
        thumbUri = Uri.parse(thumbString);

        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", "");
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", photoItem.getTitle());
        metadata.putString("com.google.android.gms.cast.metadata.STUDIO", "");
        // Exactly one image is added: the swapped thumbnail, or an empty Uri when the item has
        // none.
        metadata.addImage(new com.google.android.gms.common.images.WebImage(thumbUri));

        String path = tryChangeIPForDirectConcurrentMode(photoItem.getPath(), mExternalIpForDirectConcurrentMode);
        MediaInfo media = new MediaInfo.Builder(path)
                .setStreamType(MediaInfo.STREAM_TYPE_NONE)
                .setContentType(mimeType)
                .setMetadata(metadata)
                .build();
        return media;
    }

    /**
     * Launch a new controller activity for video.
     * @param context - any valid Context
     * @param videoItem - video item
     * @param startPosition - start position in milliseconds
     * @param cast - flag to indicate that video need to play on device.
     */
    public void manuallyStartVideoController(final Context context, VideoItem videoItem, int startPosition, boolean cast) {
        // The cast flag decides between starting the Cast controller at startPosition and letting
        // launchVideoController pick a screen for whichever receiver is current. Unlike loadVideo,
        // the last argument here is false. Only the cast branch marks the video as played.
        if (cast) {
            markSuccessfulPlay(videoItem);
            mCastManager.startVideoCastControllerActivity(context, getVideoMediaInfoForChromecast(videoItem), startPosition, false);
        } else {
            launchVideoController(context, getVideoMediaInfoForChromecast(videoItem));
        }
    }

    /**
     * Attempt to load CCL video and cast it. Supported receivers: Chromecast, LG.
     *
     * @param context - any valid Context
     * @param videoItem - video item
     * @param startPosition - start position in milliseconds
     * @return true if cast was successful, otherwise false
     */
    public boolean loadVideo(final Context context, VideoItem videoItem, int startPosition) {
        // Returns true when a receiver took the request, including when only an unsupported-format
        // toast was shown. It returns false when no receiver could take it. With Cast connected, a
        // local-path video returns false without trying Connect SDK.
        mCastManager = getChromecastManager(context);
        if (mCastManager != null && mCastManager.isConnected()) {
            // Close LG connect SDK connection since we are connecting to Chromecast
            closeSessions(true, null);

            if (!videoItem.isLocalPath()) {
                MediaInfo videoInfo = getVideoMediaInfoForChromecast(videoItem);
                if (videoInfo == null) {
                    Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                } else {
                    // Recorded before the controller starts, so launchControllerActivity has
                    // something to fall back on if the remote media info can't be read.
                    mLastKnownMediaInfo = videoInfo;
                    mCastManager.startVideoCastControllerActivity(context, videoInfo, startPosition, true);
                    AppLogger.getInstance().logMessage(Level.INFO, "Playing video with Chromecast SDK...");
                    // Google Analytics
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Video Casted").build());
                    markSuccessfulPlay(videoItem);
                    // The diagnostic screen name joins the receiver type and the media category
                    // and is sent as a screen view on the secondary tracker.
                    mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "," + MediaCategory.VIDEO.toString()));
                    mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
                }
                return true;
            }
        } else {
            // No Chromecast, try LG Connect SDK
            mConnectSDKManager = getConnectSDKManager(context);
            // The Connect SDK path needs a non-local item and the play-video capability. A missing
            // MediaPlayer capability on the device still ends in false.
            if (!videoItem.isLocalPath() && mConnectSDKManager.hasPlayVideoCapability()) {
                final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
                if (player != null) {
                    final MediaInfo videoMediaInfo = getVideoMediaInfoForChromecast(videoItem);
                    if (videoMediaInfo == null) {
                        // Error case, file format not supported.
                        Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                    } else {
                        // The controller screen starts before playback is requested, so it appears
                        // even if playMedia later reports an error.
                        launchVideoController(context, videoMediaInfo);
                        // When the connected device exposes the "Netcast TV" service, the current
                        // session is closed first and playback continues from either callback. A
                        // failed close therefore still plays the video.
                        boolean shouldCleanAppSpecificURL = mConnectSDKManager.getConnectedDevice().getServiceByName("Netcast TV") != null;
                        if (shouldCleanAppSpecificURL) {
                            closeSessions(shouldCleanAppSpecificURL, new ResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    playVideoWithConnectSDK(context, player, videoMediaInfo, videoItem);
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    playVideoWithConnectSDK(context, player, videoMediaInfo, videoItem);
                                }
                            });
                        } else {
                            playVideoWithConnectSDK(context, player, videoMediaInfo, videoItem);
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * playMedia gets the Connect SDK form rebuilt from the VideoItem, while videoMediaInfo, the
     * Cast form, is kept as the last known item. Analytics and markPlayed run right after the
     * request and before the listener reports, so they count requests rather than confirmed plays.
     */
    private void playVideoWithConnectSDK(final Context context, MediaPlayer player, final MediaInfo videoMediaInfo, final VideoItem videoItem) {
        mLastKnownMediaInfo = videoMediaInfo;
        // The false passed here is Connect SDK's shouldLoop argument.
        player.playMedia(convertVideoOrPhotoToConnectSDKMediaInfo(videoItem),
        false,
        new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                // Set again because closeSessions, which clears it, may have run between the
                // request and this callback.
                mLastKnownMediaInfo = videoMediaInfo;
                // Storing the launch session and the launcher is what lets a later
                // closeSessions(true, ...) close this playback.
                mConnectSDKManager.setCurrentLaunchSession(mediaLaunchObject.launchSession);
                mConnectSDKManager.updateCurrentPlayStateStatus(MediaControl.PlayStateStatus.Playing);
                mConnectSDKManager.updateMediaLauncher(mediaLaunchObject);
                AppLogger.getInstance().logMessage(Level.INFO, "Playing video with LG Connect SDK...");
            }

            @Override
            public void onError(ServiceCommandError error) {
                // On failure the session is closed and the remembered items are cleared, so
                // launchControllerActivity finds nothing to reopen for ReceiverType.LG.
                AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, error);
                closeSessions(true, null);
            }
        });
        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Video Casted").build());
        markSuccessfulPlay(videoItem);
        mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "(" + mConnectSDKManager.getConnectedDevice().getModelName() + ")," + MediaCategory.VIDEO.toString()));
        mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Attempt to load and cast music. Supported recievers: Chromecast, LG.
     *
     * @param context - any valid Context
     * @param currentTrackInfo - audio item
     * @param startPosition
     * @return true if cast was successful, otherwise false
     */
    public boolean loadMusic(final Context context, TrackInfo currentTrackInfo, int startPosition) {
        // Unlike loadVideo, the Cast path has no isLocalPath check and returns true for every
        // track. The Connect SDK path instead requires a network stream URL.
        mCastManager = getChromecastManager(context);

        if (mCastManager != null && mCastManager.isConnected()) {
            // Close LG connect SDK connection since we are connecting to Chromecast
            closeSessions(true, null);

            MediaInfo musicInfo = getMusicChromecastMediaInfo(
                    currentTrackInfo.getStreamUrl(),
                    currentTrackInfo.getArtworkUrl(),
                    currentTrackInfo.getArtist(),
                    currentTrackInfo.getTitle(),
                    currentTrackInfo.getAlbum()
                );
            // A track flagged as not playable gets the same unsupported-format toast as a missing
            // MIME type.
            if (musicInfo == null || !currentTrackInfo.isPlayable()) {
                Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
            } else {
                mLastKnownMediaInfo = musicInfo;
                try {
                    AppLogger.getInstance().logMessage(Level.INFO, "Playing music with Chromecast SDK...");
                    // loadMedia autoplays from startPosition. The music controller opens only if
                    // loadMedia didn't throw, while the diagnostic hit below is sent either way.
                    mCastManager.loadMedia(musicInfo, true, startPosition);
                    launchMusicController(context);
                } catch (Exception ex) {
                    AppLogger.getInstance().logMessageWithThrowable(Level.INFO, "Error: Playing music with Chromecast SDK : ", ex);
                }
                mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "," + MediaCategory.MUSIC.toString()));
                mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            return true;
        } else {
            mConnectSDKManager = getConnectSDKManager(context);
            if (MediaUtils2.isNetworkUrl(currentTrackInfo.getStreamUrl())
                && mConnectSDKManager.hasPlayAudioCapability()) {
                final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
                if (player != null) {
                    final MediaInfo musicMediaInfo = getMusicChromecastMediaInfo(
                            currentTrackInfo.getStreamUrl(),
                            currentTrackInfo.getArtworkUrl(),
                            currentTrackInfo.getArtist(),
                            currentTrackInfo.getTitle(),
                            currentTrackInfo.getAlbum()
                        );
                    if (musicMediaInfo == null || !currentTrackInfo.isPlayable()) {
                        Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                        // Returns true because a capable device was found and the user was told
                        // why nothing plays.
                        return true;
                    } else {
                        // Same close-then-play handling as loadVideo: playback continues from both
                        // callbacks of the session close.
                        boolean shouldCleanAppSpecificURL = mConnectSDKManager.getConnectedDevice().getServiceByName("Netcast TV") != null;
                        if (shouldCleanAppSpecificURL) {
                            closeSessions(shouldCleanAppSpecificURL, new ResponseListener() {
                                @Override
                                public void onSuccess(Object object) {
                                    playMusicWithConnectSDK(context, player, musicMediaInfo, currentTrackInfo);
                                }

                                @Override
                                public void onError(ServiceCommandError error) {
                                    playMusicWithConnectSDK(context, player, musicMediaInfo, currentTrackInfo);
                                }
                            });
                        } else {
                            playMusicWithConnectSDK(context, player, musicMediaInfo, currentTrackInfo);
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Unlike the video path, the music controller opens only from onSuccess, and onError closes
     * the session without logging the error.
     */
    private void playMusicWithConnectSDK(final Context context, MediaPlayer player, final MediaInfo musicMediaInfo, TrackInfo currentTrackInfo) {
        mLastKnownMediaInfo = musicMediaInfo;
        player.playMedia(convertAudioToConnectSDKMediaInfo(currentTrackInfo), false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                AppLogger.getInstance().logMessage(Level.INFO, "Playing music with LG Connect SDK...");
                mLastKnownMediaInfo = musicMediaInfo;
                mConnectSDKManager.setCurrentLaunchSession(mediaLaunchObject.launchSession);
                mConnectSDKManager.updateMediaLauncher(mediaLaunchObject);
                launchMusicController(context);
            }

            @Override
            public void onError(ServiceCommandError error) {
                // Error
                closeSessions(true, null);
            }
        });
        mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "(" + mConnectSDKManager.getConnectedDevice().getModelName() + ")," + MediaCategory.MUSIC.toString()));
        mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The MIME type is rebuilt from its major type plus the raw extension. For example, if
     * getMimeType returns audio/mpeg for mp3, the type sent is audio/mp3. The stream path goes
     * through the IP swap, and the album is sent as the description.
     */
    private com.connectsdk.core.MediaInfo convertAudioToConnectSDKMediaInfo(TrackInfo currentTrackInfo) {
        String path = tryChangeIPForDirectConcurrentMode(currentTrackInfo.getStreamUrl(), mExternalIpForDirectConcurrentMode);
        String coverUri = currentTrackInfo.getArtworkUrl();
        String audioTitle = currentTrackInfo.getTitle();
        String albumName = currentTrackInfo.getAlbum();
        String mimeType = MediaUtils2.getMimeType(MediaUtils2.getFileExtension(currentTrackInfo.getStreamUrl()));
        String extension = MediaUtils2.getFileExtension(currentTrackInfo.getStreamUrl());
        String icyMimeType = mimeType.split("/")[0] + "/" + extension;
        com.connectsdk.core.MediaInfo media = new com.connectsdk.core.MediaInfo.Builder(path, icyMimeType)
                .setTitle(audioTitle)
                .setDescription(albumName)
                .setIcon(coverUri)
                .build();
        return media;
    }

    /**
     * The description is always the remote id. Title and icon come from the thumbnail for images
     * and from the poster for videos, and both are empty for any other RemoteFile. The MIME type
     * is derived from the file name's extension rather than from getExtension.
     */
    private com.connectsdk.core.MediaInfo convertVideoOrPhotoToConnectSDKMediaInfo(RemoteFile file) {
        String path = tryChangeIPForDirectConcurrentMode(file.getPath(), mExternalIpForDirectConcurrentMode);
        String fileIconUrl, fileTitle, fileDescription, mimeType;
        fileTitle = "";
        fileDescription = file.getRemoteId();
        if (file instanceof ImageFile) {
            ImageFile imageFile = ((ImageFile)file);
            fileIconUrl = imageFile.getThumbnailUrl();
            fileTitle = ((ImageFile)file).getTitle();
        } else if (file instanceof VideoItem) {
            VideoItem videoItem = ((VideoItem)file);
            fileIconUrl = videoItem.getPosterUrl();
            fileTitle = ((VideoItem)file).getTitle();
        } else {
            fileIconUrl = fileTitle = "";
        }
        mimeType = MediaUtils2.getMimeType(MediaUtils2.getFileExtension(file.getName()));
        com.connectsdk.core.MediaInfo media = new com.connectsdk.core.MediaInfo.Builder(path, mimeType)
            .setTitle(fileTitle)
            .setDescription(fileDescription)
            .setIcon(fileIconUrl)
            .build();
        return media;
    }

    /**
     * Check whether current device has support to parse generic playlist.
     *
     * @param context - any valid Context
     * @return true if can play playlist, otherwise false
     */
    public boolean canPlayPlaylist(final Context context) {
        // A connected Cast session always counts as playlist-capable. Otherwise the answer is the
        // Connect SDK device's playlist capability.
        if (mCastManager.isConnected()) {
            return true;
        }
        mConnectSDKManager = getConnectSDKManager(context);
        return mConnectSDKManager.hasPlayListCapability();
    }

    /**
     * Ensure that selected items is always on top.
     *
     * @param selectedItemPath
     * @param videoList
     */
    public void reorderVideoItems(String selectedItemPath, List<VideoItem> videoList) {
        // Moves only the first item whose path equals selectedItemPath to index 0, changing the
        // list in place. For example, [a, b, c] with c selected becomes [c, a, b]. The break right
        // after the remove ends the for-each before its iterator touches the changed list, which
        // would otherwise throw ConcurrentModificationException.
        for (VideoItem video : videoList) {
            if (video.getPath().equals(selectedItemPath)) {
                if (videoList.remove(video)) {
                    videoList.add(0, video);
                }
                break;
            }
        }
    }

    /**
     * Attempt to load CCL playlist of videos. Supported receivers - Chromecast, LG.
     *
     * @param context - any valid Context
     * @param selectedItemPath - path for video item that needs to play
     * @param videoList - videos list
     * @param clearPlaylist - flag to skip adding current content to queue.
     * @return true if cast was successful, otherwise false
     */
    public boolean loadVideoPlaylist(final Context context, String selectedItemPath, final List<VideoItem> videoList, boolean clearPlaylist) {
        mCastManager = getChromecastManager(context);

        if (mCastManager != null && mCastManager.isConnected()) {
            // Putting the selected video first makes it land at queue index 0, where
            // insertItemsIntoChromecastQueue starts playback.
            if (MediaUtils2.isNetworkUrl(selectedItemPath)) {
                reorderVideoItems(selectedItemPath, videoList);
            }
            boolean hasSuccessItem = false;
            int unsupportedItemCount = 0;
            ArrayList<MediaInfo> items = new ArrayList<MediaInfo>();
            for (VideoItem videoItem : videoList) {
                // Local-path items are skipped without being counted as unsupported, so they never
                // trigger a toast.
                if (!videoItem.isLocalPath()) {
                    MediaInfo videoMediaInfo = getVideoMediaInfoForChromecast(videoItem);
                    if (videoMediaInfo != null) {
                        items.add(videoMediaInfo);
                        hasSuccessItem = true;
                    } else {
                        unsupportedItemCount++;
                    }
                }
            }
            final int errorStringId;
            // With three videos of which one is unsupported, the count is 1 and a success exists,
            // so the skipped-items text is used. A single unsupported video has count 1 and no
            // success, so the unsupported-format text is used. With zero unsupported items no
            // toast appears.
            if (unsupportedItemCount > 1 || (unsupportedItemCount == 1 && hasSuccessItem)) {
                errorStringId = R.string.unsupported_items_skipped;
            } else {
                errorStringId = R.string.unsupported_file_format;
            }
            if (unsupportedItemCount > 0) {
                Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
            }
            // The shared QueueManager is cleared only when clearPlaylist is false. When it is
            // true, the new items are merged into what is already queued.
            if (!clearPlaylist) {
                QueueManager.getInstance().clear();
            }
            // Called even with an empty list, which the insert method treats as a no-op returning
            // false. This method still returns true.
            insertItemsIntoChromecastQueue(items);
            return true;
        } else {
            mConnectSDKManager = getConnectSDKManager(context);
            // Only the selected path is checked for being a network URL. Items here are not
            // filtered by isLocalPath, so a local item is counted as unsupported only when its
            // MIME lookup fails.
            if (MediaUtils2.isNetworkUrl(selectedItemPath)
                && mConnectSDKManager.hasPlayVideoCapability()) {
                final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
                if (player != null) {
                    boolean hasSuccessItem = false;
                    int unsupportedItemCount = 0;
                    // The Cast form of the first convertible video becomes previousMedia.
                    // playPlaylistIfSupported reads its content type and stores it as the last
                    // known item.
                    MediaInfo currentVideoItem = null;
                    List<com.connectsdk.core.MediaInfo> items = new ArrayList<com.connectsdk.core.MediaInfo>();
                    for (VideoItem videoItem : videoList) {
                        com.connectsdk.core.MediaInfo video = convertVideoOrPhotoToConnectSDKMediaInfo(videoItem);
                        MediaInfo videoMediaInfo = getVideoMediaInfoForChromecast(videoItem);
                        if (video != null && videoMediaInfo != null) {
                            if (currentVideoItem == null) {
                                // Needed for previousMedia
                                currentVideoItem = videoMediaInfo;
                            }
                            items.add(video);
                            hasSuccessItem = true;
                        } else {
                            unsupportedItemCount++;
                        }
                    }
                    final int errorStringId;
                    if (unsupportedItemCount > 1 || (unsupportedItemCount == 1 && hasSuccessItem)) {
                        errorStringId = R.string.unsupported_items_skipped;
                    } else {
                        errorStringId = R.string.unsupported_file_format;
                    }
                    if (unsupportedItemCount > 0) {
                        Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
                    }
                    // With no convertible items nothing is sent, yet true is still returned
                    // because a capable device was found.
                    if (items.size() > 0) {
                        playPlaylistIfSupported(player, selectedItemPath, currentVideoItem, items, clearPlaylist);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Attempt to load CCL playlist of audio. Supported receivers - Chromecast, LG.
     *
     * @param context - any valid Context
     * @param selectedItemPath - path for video item that needs to play
     * @param trackInfo - audio item
     * @param audioList - audio files
     * @param clearPlaylist - flag to skip adding current content to queue.
     * @return true if cast was successful, otherwise false
     */
    public boolean loadMusicPlaylist(final Context context, String selectedItemPath, TrackInfo trackInfo, final List<AudioFile> audioList, boolean clearPlaylist) {
        // The Cast path excludes items flagged unsupported and counts them together with MIME
        // failures. Local-path items are skipped without counting.
        mCastManager = getChromecastManager(context);

        if (mCastManager != null && mCastManager.isConnected()) {
            boolean hasSuccessItem = false;
            int unsupportedItemCount = 0;
            ArrayList<MediaInfo> items = new ArrayList<MediaInfo>();
            int startPosition = 0;
            for (AudioFile audioItem : audioList) {
                if (!audioItem.isLocalPath()) {
                    MediaInfo musicInfo = getMusicChromecastMediaInfo(audioItem.getPath(), audioItem.getCoverUrl(), audioItem.getArtist(), audioItem.getTitle(), audioItem.getAlbum());
                    if (musicInfo != null && !audioItem.isUnsupported()) {
                        // startPosition is the index in items of the added item whose path equals
                        // the track's stream URL. It stays 0 when there is no match, or when the
                        // track info is null or has an empty title.
                        if (trackInfo != null && !trackInfo.getTitle().isEmpty()) {
                            if (audioItem.getPath().equals(trackInfo.getStreamUrl())) {
                                startPosition = items.size();
                            }
                        }
                        items.add(musicInfo);
                        hasSuccessItem = true;
                    } else {
                        unsupportedItemCount++;
                    }
                }
            }
            final int errorStringId;
            if (unsupportedItemCount > 1 || (unsupportedItemCount == 1 && hasSuccessItem)) {
                errorStringId = R.string.unsupported_items_skipped;
            } else {
                errorStringId = R.string.unsupported_file_format;
            }
            if (unsupportedItemCount > 0) {
                Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
            }
            if (!clearPlaylist) {
                QueueManager.getInstance().clear();
            }
            // A usable trackInfo, meaning non-null with a non-empty title, starts the queue at the
            // matching index, and otherwise playback starts at index 0. For example, three
            // playable tracks x, y, z with trackInfo's stream URL equal to z's path give
            // startPosition 2.
            if (items.size() > 0) {
                if (trackInfo != null && !trackInfo.getTitle().isEmpty()) {
                    insertItemsIntoChromecastQueueAndStartFromPosition(items, startPosition);
                } else {
                    insertItemsIntoChromecastQueue(items);
                }
            }
            return true;
        } else {
            // Each item is converted with getMusicMediaInfoForConnectSDK, and the first accepted
            // one's Cast form is built separately to serve as previousMedia.
            mConnectSDKManager  = getConnectSDKManager(context);
            if (MediaUtils2.isNetworkUrl(selectedItemPath)
                && mConnectSDKManager.hasPlayAudioCapability()) {
                final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
                if (player != null) {
                    boolean hasSuccessItem = false;
                    int unsupportedItemCount = 0;
                    MediaInfo currentMusicMediaInfo = null;
                    List<com.connectsdk.core.MediaInfo> items = new ArrayList<com.connectsdk.core.MediaInfo>();
                    for (AudioFile audioFile : audioList) {
                        com.connectsdk.core.MediaInfo musicMediaInfo = getMusicMediaInfoForConnectSDK(audioFile);
                        if (musicMediaInfo != null && !audioFile.isUnsupported()) {
                            if (currentMusicMediaInfo == null) {
                                // Needed for previousMedia
                                currentMusicMediaInfo = getMusicChromecastMediaInfo(audioFile.getPath(), audioFile.getCoverUrl(), audioFile.getArtist(), audioFile.getTitle(), audioFile.getAlbum());
                            }
                            items.add(musicMediaInfo);
                            hasSuccessItem = true;
                        } else {
                            unsupportedItemCount++;
                        }
                    }
                    final int errorStringId;
                    if (unsupportedItemCount > 1 || (unsupportedItemCount == 1 && hasSuccessItem)) {
                        errorStringId = R.string.unsupported_items_skipped;
                    } else {
                        errorStringId = R.string.unsupported_file_format;
                    }
                    if (unsupportedItemCount > 0) {
                        Toast.makeText(context, errorStringId, Toast.LENGTH_SHORT).show();
                    }
                    if (items.size() > 0) {
                        playPlaylistIfSupported(player, selectedItemPath, currentMusicMediaInfo, items, clearPlaylist);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Attempt to load CCL playlist of photos. Supported receivers - LG.
     *
     * @param context - any valid Context
     * @param currentPhoto - photo item that needs to show
     * @param photoList - photo list
     * @param clearPlaylist - flag to skip adding current content to queue.
     * @return true if cast was successful, otherwise false
     */
    public boolean loadPhotoPlaylist(final Context context, ImageFile currentPhoto, final List<ImageFile> photoList, boolean clearPlaylist) {
        // Connect SDK only; the Cast manager is not consulted. firstItem decides both the
        // network-URL check and the content type sent with the playlist. When currentPhoto is
        // null, photoList must be non-empty, or get(0) throws IndexOutOfBoundsException.
        mConnectSDKManager = getConnectSDKManager(context);

        ImageFile firstItem;
        if (currentPhoto != null) {
            firstItem = currentPhoto;
        } else {
            firstItem = photoList.get(0);
        }

        if  (MediaUtils2.isNetworkUrl(firstItem.getPath())
            && mConnectSDKManager.hasPlayImageCapability()) {
            final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
            if (player != null) {
                List<com.connectsdk.core.MediaInfo> items = new ArrayList<com.connectsdk.core.MediaInfo>();
                // currentPhoto is moved to the front of the caller's list, in place, only when it
                // sits past index 0. The lookup uses ImageFile equality through contains and
                // indexOf.
                if (currentPhoto != null) {
                    if (photoList.contains(currentPhoto)) {
                        int index = photoList.indexOf(currentPhoto);
                        if (index > 0) {
                            photoList.remove(currentPhoto);
                            photoList.add(0, currentPhoto);
                        }

                    }
                }
                for (ImageFile photoItem : photoList) {
                    // Unsupported photos are dropped silently, with no toast, unlike in the video
                    // and music playlists.
                    boolean shouldSkipPhotoItem = photoItem.isUnsupported();
                    if (!shouldSkipPhotoItem) {
                        items.add(convertVideoOrPhotoToConnectSDKMediaInfo(photoItem));
                    }
                }
                // Only the first photo's Cast form is checked for a MIME type. If it fails, the
                // toast is shown and nothing is sent, though true is still returned.
                MediaInfo firstPhotoMediaInfo = getPhotoMediaInfo(firstItem);
                if (firstPhotoMediaInfo == null) {
                    Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                } else if (items.size() > 0) {
                    playPlaylistIfSupported(player, firstItem.getPath(), firstPhotoMediaInfo, items, clearPlaylist);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only a CustomDLNAService player receives the playlist. For any other service the call does
     * nothing, no listener fires, and the last known item stays as it was.
     */
    private void playPlaylistIfSupported(MediaPlayer player, String selectedItemPath, final MediaInfo previousMedia,
            List<com.connectsdk.core.MediaInfo> items, boolean clearPlaylist) {
        MediaPlayer mediaPlayerService = player.getMediaPlayer();
        // Check if MediaPlayer supports playPlaylist
        if (mediaPlayerService instanceof CustomDLNAService) {
            CustomDLNAService dlnaService = (CustomDLNAService)mediaPlayerService;
            // previousMedia must be non-null because its getContentType() is read here.
            dlnaService.playMedia(selectedItemPath, previousMedia.getContentType(),
                items, clearPlaylist,
                new MediaPlayer.LaunchListener() {
                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                    mLastKnownMediaInfo = previousMedia;
                    mConnectSDKManager.setCurrentLaunchSession(mediaLaunchObject.launchSession);
                    mConnectSDKManager.updateMediaLauncher(mediaLaunchObject);
                    AppLogger.getInstance().logMessage(Level.INFO, "Playing playlist with LG Connect SDK...");
                }

                @Override
                public void onError(ServiceCommandError error) {
                    AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, error);
                    closeSessions(true, null);
                }
            });
        }
    }

    /**
     * Attempt to load and cast photo after a short delay. Supported receivers: Chromecast, LG.
     *
     * @param context - any valid Context
     * @param photoItem - photo item that needs to show
     * @param args - start activity arguments. If {@link SlideShowActivity} is shown, then aspect
     *               ratio should be set.
     */
    public void loadPhoto(final Context context, ImageFile photoItem, final Bundle args) {
        // The call only schedules loadPhotoWithDelay. For example, three calls 200 ms apart leave
        // just the third photo, cast 500 ms after it, because each call removes the earlier
        // pending run before posting.
        cancelPhotoCastDelayHandler();
        forceRestartPhotoCastDelayHandler(context, photoItem, args);
    }

    /**
     * Reached through the delayed runnable from loadPhoto, though it is public and can be called
     * directly to skip the delay. success only picks the analytics label. It stays true on the
     * whole Cast path, including a skipped rotation or an unsupported photo. It becomes false on
     * the Connect SDK path when the device, capability or player is missing, or when a rotation is
     * being skipped.
     */
    public void loadPhotoWithDelay(final Context context, ImageFile photoItem, final Bundle args) {
        boolean success = true;
        mCastManager = getChromecastManager(context);
        if (mCastManager != null && mCastManager.isConnected()) {
            // The rotation flag from SlideShowActivity is consumed here: this call clears it and
            // casts nothing, and the next call proceeds normally.
            if (!SlideShowActivity.isRotateDetected()) {
                // Close LG connect SDK connection since we are connecting to Chromecast
                closeSessions(true, null);
                MediaInfo photoInfo = getPhotoMediaInfo(photoItem);
                if (photoInfo == null || photoItem.isUnsupported()) {
                    Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                } else {
                    mLastKnownMediaInfo = photoInfo;
                    mLastKnownPhotoItem = photoItem;
                    mLastKnownPhotoArgs = args;
                    try {
                        // Without a queue, or with a count of zero or less, the photo is
                        // loaded directly at position 0. Otherwise it is appended to the existing
                        // queue with PRELOAD_TIME_S (20).
                        if (mCastManager.getMediaQueue() == null || mCastManager.getMediaQueue().getCount() <= 0) {
                            mCastManager.loadMedia(photoInfo, true, 0);
                        } else { //If a queue exists for this application, add the queue item
                            // into the existing queue
                            com.google.android.gms.cast.MediaQueueItem queueItem =
                                    new com.google.android.gms.cast.MediaQueueItem.Builder(photoInfo)
                                    .setAutoplay(false)
                                    .setPreloadTime(PRELOAD_TIME_S)
                                    .build();
                            mCastManager.queueAppendItem(queueItem, null);
                        }
                        mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "," + MediaCategory.PHOTO.toString()));
                        mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        AppLogger.getInstance().logMessage(Level.INFO, "Displayed a photo with Chromecast SDK...");
                    } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException ex) {
                        AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, ex);
                    } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException ex) {
                        AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, ex);
                    }
                }
            } else {
                SlideShowActivity.setRotateDetected(false);
            }

        } else {
            mConnectSDKManager = getConnectSDKManager(context);
            if (mConnectSDKManager.getConnectedDevice() != null && mConnectSDKManager.hasPlayImageCapability()) {
                if (!SlideShowActivity.isRotateDetected()) {
                    final MediaPlayer player = mConnectSDKManager.getConnectedDevice().getCapability(MediaPlayer.class);
                    if (player != null) {
                        final MediaInfo photoMediaInfo = getPhotoMediaInfo(photoItem);
                        if (photoMediaInfo != null && !photoItem.isUnsupported()) {
                            // The session is closed before display only when the device exposes
                            // the "Netcast TV" service and the previous item had a different
                            // content type, for example moving from video/mp4 to image/jpeg.
                            // Consecutive photos of the same type keep the session open.
                            boolean shouldCleanAppSpecificURL = mConnectSDKManager.getConnectedDevice().getServiceByName("Netcast TV") != null && mLastKnownMediaInfo != null && !mLastKnownMediaInfo.getContentType().equals(photoMediaInfo.getContentType());
                            if (shouldCleanAppSpecificURL) {
                                closeSessions(shouldCleanAppSpecificURL, new ResponseListener() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        playPhotoWithConnectSDK(context, player, photoMediaInfo, photoItem, args);
                                    }

                                    @Override
                                    public void onError(ServiceCommandError error) {
                                        playPhotoWithConnectSDK(context, player, photoMediaInfo, photoItem, args);
                                    }
                                });
                            } else {
                                playPhotoWithConnectSDK(context, player, photoMediaInfo, photoItem, args);
                            }
                        } else {
                            Toast.makeText(context, R.string.unsupported_file_format, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        success = false;
                    }
                } else {
                    SlideShowActivity.setRotateDetected(false);
                    success = false;
                }
            } else {
                success = false;
            }
        }
        // Each branch sends the same three reports, to the primary tracker, EventTracker and
        // Answers, under different names.
        if (success) {
            // Google Analytics
            (ServiceLocator.get(TrackerHolder.class)).getPrimaryTracker().send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Photo Casted").build());
            EventTracker.sendEvent("cast_photo");

            // Fabric Analytics
            Answers.getInstance().logCustom(new CustomEvent("User Interaction").putCustomAttribute("Photo Casted", "Success"));
        } else {
            // Google Analytics
            (ServiceLocator.get(TrackerHolder.class)).getPrimaryTracker().send(new HitBuilders.EventBuilder().setCategory("User Interaction").setAction("Photo Playback").build());
            EventTracker.sendEvent("playback_photo");

            // Fabric Analytics
            Answers.getInstance().logCustom(new CustomEvent("User Interaction").putCustomAttribute("Photo Playback", "Success"));
        }
    }

    /**
     * The photo and args are recorded before displayImage, so launchPhotoController can reopen
     * SlideShowActivity even before the callback. onSuccess restores only the media info.
     */
    private void playPhotoWithConnectSDK(final Context context, MediaPlayer player, final MediaInfo photoMediaInfo, ImageFile photoItem, Bundle args) {
        mLastKnownMediaInfo = photoMediaInfo;
        mLastKnownPhotoItem = photoItem;
        mLastKnownPhotoArgs = args;
        player.displayImage(convertVideoOrPhotoToConnectSDKMediaInfo(photoItem),
                new MediaPlayer.LaunchListener() {
                @Override
                public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                    // Success
                    mLastKnownMediaInfo = photoMediaInfo;
                    mConnectSDKManager.setCurrentLaunchSession(mediaLaunchObject.launchSession);
                    mConnectSDKManager.updateMediaLauncher(mediaLaunchObject);
                    AppLogger.getInstance().logMessage(Level.INFO, "Displayed a photo with LG Connect SDK...");
                }

                @Override
                public void onError(ServiceCommandError error) {
                    // Error
                    AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, error);
                    closeSessions(true, null);
                }
            });

        mRawTracker.setScreenName(DiagnosticInfo.getDiagnosticLog(context, getCastingDevice().toString() + "(" + mConnectSDKManager.getConnectedDevice().getModelName() + ")," + MediaCategory.PHOTO.toString()));
        mRawTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Null after any closeSessions or resetLastKnownSessionParams call, until the next play path
     * sets it again.
     */
    public MediaInfo getLastKnownMediaInfo() {
        return mLastKnownMediaInfo;
    }

    /**
     * Closes external receiver launch sessions.
     */
    public void closeSessions() {
        // Keeps the Connect SDK session open. It only clears the remembered items and drops the
        // media launcher.
        closeSessions(false, null);
    }

    /**
     * Closes external receiver launch sessions.
     *
     * @param needClose - whether the current Connect SDK session should be closed
     * @param responseListener - any valid ResponseListener
     */
    public void closeSessions(boolean needClose, ResponseListener responseListener) {
        // Remembered items are cleared first, the session is closed only if asked, and the
        // launcher reference is dropped last. responseListener is used only when needClose is
        // true, so a caller passing false gets no callback.
        resetLastKnownSessionParams();
        if (needClose) {
            mConnectSDKManager.closeCurrentSession(responseListener);
        }
        mConnectSDKManager.updateMediaLauncher(null);
    }

    /**
     * Clears all three remembered fields at once. Afterwards launchControllerActivity finds no
     * media for ReceiverType.LG, and launchPhotoController shows nothing.
     */
    public void resetLastKnownSessionParams() {
        mLastKnownMediaInfo = null;
        mLastKnownPhotoItem = null;
        mLastKnownPhotoArgs = null;
    }

    /**
     * Get ConnectSDKManager, creating it on first use.
     *
     * @param context - any valid Context
     * @return ConnectSDKManager instance
     */
    public ConnectSDKManager getConnectSDKManager(Context context) {
        // This manager passes itself to the ConnectSDKManager constructor. The result is created
        // once and reused by every later call.
        if (mConnectSDKManager == null) {
            mConnectSDKManager = new ConnectSDKManager(context, this);
        }
        return mConnectSDKManager;
    }

    /**
     * Indicate whether local device is currently casting to some receiver.
     *
     * @return true if is casting, otherwise false
     */
    public boolean isConnected() {
        // True for either receiver type. It depends on getCastingDevice, which needs both managers
        // to exist already.
        return getCastingDevice() != ReceiverType.NONE;
    }

    /**
     * Return receiver that can be used for casting.
     *
     * @return the receiver type
     */
    public ReceiverType getCastingDevice() {
        // The Cast manager is checked first, so when both receivers are connected the result is
        // CHROMECAST. The Connect SDK device counts only when it exists and reports itself
        // connected.
        if (mCastManager.isConnected()) {
            return ReceiverType.CHROMECAST;
        } else if (mConnectSDKManager.getConnectedDevice() != null &&
            mConnectSDKManager.getConnectedDevice().isConnected()) {
            return ReceiverType.LG;
        } else {
            return ReceiverType.NONE;
        }
    }

    /**
     * Returns false for a null or empty list, or when a Cast connection exception is thrown.
     * Otherwise it returns true, even when every item was already queued or the inserts are only
     * posted for later.
     */
    private boolean insertItemsIntoChromecastQueueAndStartFromPosition(ArrayList<MediaInfo> mediaItems, int startPosition) {
        final QueueManager queue = QueueManager.getInstance();
        if (mediaItems != null && mediaItems.size() > 0) {
            ArrayList<com.google.android.gms.cast.MediaQueueItem> queueItems = new ArrayList<>();

            int payloadSize = 0;
            for (MediaInfo mediaInfo : mediaItems) {
                com.google.android.gms.cast.MediaQueueItem item = new com.google.android.gms.cast.MediaQueueItem.Builder(mediaInfo)
                    .setAutoplay(shouldAutoPlayItem)
                    .setPreloadTime(PRELOAD_TIME_S)
                    .build();

                // Stop adding items once the payload exceeds 60 KB
                payloadSize += item.toJson().toString().getBytes().length;
                // Stop before the item that would push the running total past 60,000 bytes; that
                // item and all later ones are dropped from this batch. With items of about 2,500
                // bytes each, 24 items total exactly 60,000 and are kept. The 25th brings it to
                // 62,500 and ends the loop. Sizes come from toJson().toString() encoded in the platform
                // default charset.
                if (payloadSize > 60 * 1000) {
                    break;
                }

                queueItems.add(item);
            }
            // reset the autoplay setting so the next item will play automatically
            shouldAutoPlayItem = true;
            final com.google.android.gms.cast.MediaQueueItem[] items = queueItems.toArray(new com.google.android.gms.cast.MediaQueueItem[queueItems.size()]);
            try {
                // Three cases follow. If the queue needs a rebuild and holds items,
                // rebuildQueueAndAppend merges old and new items and loading starts at the last
                // entry, itemsArray.length - 1; for example, a merged array of 6 entries starts at
                // index 5, and startPosition is not used. If the queue is empty and not loading,
                // the new items load from startPosition. Otherwise only items with new content ids
                // are inserted.
                if (queue.isRebuildRequired() && queue.getCount() > 0) {
                    com.google.android.gms.cast.MediaQueueItem[] itemsArray = com.google.android.libraries.cast.companionlibrary.utils.Utils
                    .rebuildQueueAndAppend(queue.getItems(), items);
                    MediaUtils2.loadCastQueue(itemsArray, itemsArray.length - 1);
                } else if (queue.getCount() == 0 && !queue.isLoading()) {
                    MediaUtils2.loadCastQueue(items, startPosition);
                } else {
                    // Add only the items that are not in the queue yet
                    final com.google.android.gms.cast.MediaQueueItem[] queueItemsToAdd = getNewItemsToAddOnly(items);
                    // Delay adding the items while the queue is still empty
                    if (queueItemsToAdd.length > 0) {
                        // The else branch is reached with a count of 0 only while the queue is
                        // loading, and then the insert waits 7000 ms. With items already queued it
                        // is posted with no delay. A failed insert is logged at WARNING and the
                        // remaining items continue.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (com.google.android.gms.cast.MediaQueueItem item : queueItemsToAdd) {
                                    try {
                                        mCastManager.queueInsertItem(item, null);
                                    } catch (Exception e) {
                                        AppLogger.getInstance().logThrowableWithStack(
                                                Level.WARNING, e);
                                    }
                                }
                            }
                        }, queue.getCount() == 0 ? 7000 : 0);
                    }
                }
                return true;
            } catch (com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException 
                    | com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException e) {
                AppLogger.getInstance().logMessageWithThrowable(
                        Level.WARNING, "Failed to add item to queue or play remotely", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Filter out the items that are already in the queuelist.
     *
     * @param mediaItems MediaInfo
     * @return the new MediaQueueItem that is not in the queue list
     */
    private com.google.android.gms.cast.MediaQueueItem[] getNewItemsToAddOnly(
            com.google.android.gms.cast.MediaQueueItem[] mediaItems) {
        // Compares content ids, which are the swapped URLs given to MediaInfo.Builder, against
        // every queued item, so the work grows with items times queue size. An id already in the
        // queue is dropped, while duplicates inside mediaItems itself are all kept.
        final QueueManager queue = QueueManager.getInstance();
        List<com.google.android.gms.cast.MediaQueueItem> newItemsToAddOnly = new ArrayList<>();
        for (com.google.android.gms.cast.MediaQueueItem newItem : mediaItems) {
            boolean exist = false;
            for (com.google.android.gms.cast.MediaQueueItem queueItem : queue.getItems()) {
                if (newItem.getMedia().getContentId().equals(queueItem.getMedia().getContentId())) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                newItemsToAddOnly.add(newItem);
            }
        }
        return newItemsToAddOnly.toArray(
                new com.google.android.gms.cast.MediaQueueItem[newItemsToAddOnly.size()]);
    }

    /**
     * Starts playback from the first item of the batch.
     */
    private void insertItemsIntoChromecastQueue(ArrayList<MediaInfo> mediaItems) {
        insertItemsIntoChromecastQueueAndStartFromPosition(mediaItems, 0);
    }

    /**
     * Removes only this class's pending photo runnable and does nothing when none is pending.
     */
    public void cancelPhotoCastDelayHandler() {
        if (mPhotoCastDelayHandler != null && mPhotoCastDelayRunnable != null) {
            mPhotoCastDelayHandler.removeCallbacks(mPhotoCastDelayRunnable);
        }
    }

    /*
     * Disable autoplay for the items added to the queue next.
     */
    public void cancelItemAutoplaySetting() {
        // Affects only the next batch built by the queue insert method, which sets the flag back
        // to true afterwards. Single photos appended in loadPhotoWithDelay use autoplay false
        // whatever this flag holds.
        shouldAutoPlayItem = false;
    }

    /*
     * Cancel any pending photo cast before posting a new one.
     */
    private void forceRestartPhotoCastDelayHandler( final Context context, ImageFile photoItem, final Bundle args) {
        cancelPhotoCastDelayHandler();
        if (mPhotoCastDelayHandler != null && mPhotoCastDelayRunnable != null) {
            // The shared runnable's fields are overwritten before posting, so the request posted
            // last decides what runs. The context is held until the run happens or is cancelled.
            mPhotoCastDelayRunnable.setContext(context);
            mPhotoCastDelayRunnable.setPhotoItem(photoItem);
            mPhotoCastDelayRunnable.setArgs(args);
            mPhotoCastDelayHandler.postDelayed(mPhotoCastDelayRunnable, PHOTO_CAST_DELAY);
        }
    }

    /**
     * Carries the latest photo request. run forwards the stored values to loadPhotoWithDelay on
     * the handler's thread.
     */
    private class PhotoCastDelayRunnable implements Runnable {

        private Context context;
        private ImageFile photoItem;
        private Bundle args;

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        public ImageFile getPhotoItem() {
            return photoItem;
        }

        public void setPhotoItem(ImageFile photoItem) {
            this.photoItem = photoItem;
        }

        public Bundle getArgs() {
            return args;
        }

        public void setArgs(Bundle args) {
            this.args = args;
        }

        @Override
        public void run() {
            loadPhotoWithDelay(context, photoItem, args);
        }
    }

    public int getNextAppropriateItemPosition(int currentItemPosition, int mediaType) {
        // Scans forward from the item after currentItemPosition for the first item whose metadata
        // type equals mediaType. It returns that item's getItemId() value rather than the list index, or
        // -1 when none is found or there is no cast manager.
        int nextPosition = -1;

        if (mCastManager != null) {
            final List<com.google.android.gms.cast.MediaQueueItem> queue = QueueManager.getInstance().getItems();
            // Positions are indexes into QueueManager's item list. For example, with current 2 in
            // a 5-item queue, indexes 3 and 4 are checked.
            for (int i = currentItemPosition + 1; i < queue.size(); i++) {
                MediaInfo info = queue.get(i).getMedia();
                if (info.getMetadata() != null && info.getMetadata().getMediaType() == mediaType) {
                    nextPosition = queue.get(i).getItemId();
                    break;
                }
            }
        }
        return nextPosition;
    }

    /**
     * Backward counterpart of the forward scan. It checks from currentItemPosition - 1 down to 0
     * and returns the first match's item id, or -1. With current 0 the loop doesn't run.
     */
    public int getPreviousAppropriateItemPosition(int currentItemPosition, int mediaType) {
        int previousPosition = -1;

        if (mCastManager != null) {
            final List<com.google.android.gms.cast.MediaQueueItem> queue = QueueManager.getInstance().getItems();
            for (int i = currentItemPosition - 1; i >= 0; i--) {
                if (queue.get(i).getMedia().getMetadata() != null && queue.get(i).getMedia().getMetadata().getMediaType() == mediaType) {
                    previousPosition = queue.get(i).getItemId();
                    break;
                }
            }
        }
        return previousPosition;
    }

    /**
     * Returns null when the context isn't a FragmentActivity and no screen is current. Each launch
     * method then logs a warning instead of starting anything.
     */
    private FragmentActivity getValidAppCompatActivityContext(Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }
        // Fall back to the activity currently on screen
        return BaseActivity.getCurrentScreen();
    }

    /**
     * Launch a new controller activity for video.
     * @param context - any valid Context
     * @param mediaInfo - media info
     */
    private void launchVideoController(final Context context, final MediaInfo mediaInfo) {
        // The uiStateController playlist is cleared on the calling thread before the controller is
        // chosen on the UI thread. The receiver type is read at run time: CHROMECAST and LG each
        // get their own controller with the media bundled under "media", and NONE only logs. Every
        // exception is logged, never thrown.
        try {
            final FragmentActivity activityContext = getValidAppCompatActivityContext(context);
            if (activityContext != null) {
                ServiceLocator.get(BusinessManager.class).uiStateController.clearPlaylist();
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ReceiverType device = getCastingDevice();
                            Intent launchIntent = null;
                            switch(device) {
                                case CHROMECAST:
                                    launchIntent = new Intent(activityContext, VideoCastControllerActivity.class);
                                    launchIntent.putExtra("media", com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(mediaInfo));
                                    break;
                                case LG:
                                    launchIntent = new Intent(activityContext, LgVideoCastControllerActivity.class);
                                    launchIntent.putExtra("media", com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(mediaInfo));
                                    break;
                                default:
                                    break;
                            }
                            if (launchIntent != null) {
                                activityContext.startActivity(launchIntent);
                            } else {
                                AppLogger.getInstance().logMessage(Level.WARNING, "Launch Video Controller no device connected");
                            }
                        } catch (Exception ex) {
                            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Video Controller error: ", ex);
                        }
                    }
                });
            } else {
                AppLogger.getInstance().logMessage(Level.WARNING, "Cast Launch Manager : Video Controller - App Compat Base Activity context is needed");
            }
        } catch (Exception e) {
            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Video Controller general error: ", e);
        }
    }

    /**
     * Launch a new controller activity for music.
     * @param context - any valid Context
     */
    private void launchMusicController(final Context context) {
        // No media info is passed. NowPlayingActivity.show runs on the UI thread, and any failure
        // is logged rather than thrown.
        try {
            final FragmentActivity activityContext = getValidAppCompatActivityContext(context);
            if (activityContext != null) {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            NowPlayingActivity.show(activityContext);
                        } catch (Exception ex) {
                            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Music Controller error: ", ex);
                        }
                    }
                });
            } else {
                AppLogger.getInstance().logMessage(
                        Level.WARNING, "Cast Launch Manager : Music Controller"
                        + " - App Compat Base Activity context is needed");
            }
        } catch (Exception e) {
            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Music Controller general error: ", e);
        }
    }

    /**
     * Launch a new queue controller activity.
     * @param context - any valid Context
     */
    public void launchControllerForQueue(Context context) {
        // Opens the queue list screen on the UI thread. Failures are logged, and nothing is
        // returned to the caller.
        try {
            final FragmentActivity activityContext = getValidAppCompatActivityContext(context);
            if (activityContext != null) {
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent launchIntent = new Intent(activityContext, QueueListViewActivity.class);
                            activityContext.startActivity(launchIntent);
                        } catch (Exception ex) {
                            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Queue Controller error: ", ex);
                        }
                    }
                });
            } else {
                AppLogger.getInstance().logMessage(
                        Level.WARNING, "Cast Launch Manager : Queue Controller"
                        + " - App Compat Base Activity context is needed");
            }
        } catch (Exception e) {
            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Queue Controller general error: ", e);
        }
    }

    /**
     * Launch photo controller activity.
     * @param context - any valid Context
     */
    private void launchPhotoController(final Context context) {
        // mLastKnownPhotoItem and its args are read inside the UI-thread runnable, so the values
        // at run time are used, not those at posting. If either has been cleared by then, nothing
        // is shown.
        try {
            final FragmentActivity activityContext = getValidAppCompatActivityContext(context);
            if (activityContext != null) {
                ServiceLocator.get(BusinessManager.class).uiStateController.clearPlaylist();
                activityContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mLastKnownPhotoItem != null && 
                                mLastKnownPhotoArgs != null) {
                                SlideShowActivity.show(activityContext, mLastKnownPhotoItem, mLastKnownPhotoArgs);
                            }
                        } catch (Exception ex) {
                            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Photo Controller error: ", ex);
                        }
                    }
                });
            } else {
                AppLogger.getInstance().logMessage(Level.WARNING, "Cast Launch Manager : Photo Controller - App Compat Base Activity context is needed");
            }
        } catch (Exception e) {
            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Launch Photo Controller general error: ", e);
        }
    }

    /**
     * Launch a new controller activity.
     * @param context - any valid Context
     */
    public boolean launchControllerActivity(Context context, boolean forceDisablePlayQueue) {
        // Returns true only from the music-track branch; video and photo launches, and every
        // failure, return false. For CHROMECAST the media comes from the remote session and falls
        // back to the last known item if that call throws.
        try {
            final FragmentActivity activityContext = getValidAppCompatActivityContext(context);
            if (activityContext != null) {
                MediaInfo mediaInfo = null;
                ReceiverType device = getCastingDevice();
                switch (device) {
                    case CHROMECAST:
                        try {
                            mediaInfo = mCastManager.getRemoteMediaInformation();
                        } catch (Exception ex) {
                            mediaInfo = mLastKnownMediaInfo;
                        }
                        break;
                    case LG:
                        mediaInfo = mLastKnownMediaInfo;
                        break;
                    case NONE:
                    default:
                        break; // Nothing to do here
                }
                if (mediaInfo != null) {
                    switch (mediaInfo.getMetadata().getMediaType()) {
                        case 1: // movie
                            // launch the video controller
                            launchVideoController(activityContext, mediaInfo);
                            break;
                        case 3: // music track
                            // Launch the music controller or queue controller based
                            // on availability of more than one file
                            boolean showMusicQueueController = false;
                            // The queue screen is chosen only on Chromecast, with more than one
                            // queued item and forceDisablePlayQueue false. For example, three
                            // queued tracks open the queue, while one track opens
                            // NowPlayingActivity.
                            if (device == ReceiverType.CHROMECAST &&
                                mCastManager.getMediaQueue() != null &&
                                mCastManager.getMediaQueue().getQueueItems().size() > 1) {
                                showMusicQueueController = true;
                            }
                            if (showMusicQueueController && !forceDisablePlayQueue) {
                                launchControllerForQueue(activityContext);
                            } else {
                                launchMusicController(activityContext);
                            }
                            return true;
                        case 4: // photo
                            launchPhotoController(activityContext);
                            break;
                        default:
                            break; // Nothing to do here
                    }
                }
            } else {
                AppLogger.getInstance().logMessage(Level.WARNING, "Cast Launch Manager : Controller - App Compat Base Activity context is needed");
            }
        } catch (Exception e) {
            AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "Cast Launch Manager : Controller general error: ", e);
        }

        return false;
    }

    /**
     * Indicate whether the action bar cast icon should be visible.
     *
     * @return true if is visible, otherwise false
     */
    public static boolean canShowCastIcon() {
        // Same mode checks as canStartCasting, but based on icon availability. It is static and
        // sends no analytics.
        return (ServiceLocator.get(BusinessManager.class)).sourceHelper.isCastIconAvailable()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper.isDirectMode()
                && !ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteMode();
    }

    /**
     * Indicate whether any Chromecast route or Connect SDK device is available.
     *
     * @param provider - media route action provider
     * @param manager - Connect SDK manager
     * @return true if a compatible device was found, otherwise false
     */
    public static boolean hasCompatibleDevices(MediaRouteActionProvider provider, ConnectSDKManager manager) {
        // True when the route button is visible or discovery has found any device at all, whatever
        // its capabilities.
        return provider.isVisible() || manager.getDiscoveryManager().getAllDevices().size() > 0;
    }

    /**
     * Show the Google Play services error notification if they are not available.
     *
     * @param activity - any valid Activity
     * @return true if check is passed, otherwise the error notification is shown.
     */
    public static boolean checkGooglePlayServices(Activity activity) {
        // A non-zero result shows the system error notification for that code and returns false.
        int playStoreAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (playStoreAvailable != 0) { // 0 means success
            GooglePlayServicesUtil.showErrorNotification(playStoreAvailable, activity);
            return false;
        }
        return true;
    }

    /**
     * Local files are never marked. Remote ones are recorded in the VIDEO section by name and
     * path.
     */
    private void markSuccessfulPlay(VideoItem videoItem) {
        if (!videoItem.isLocalPath()) {
            ServiceLocator.get(BusinessManager.class).uiStateController.markPlayed(ContentSection.VIDEO, videoItem.getName(), videoItem.getPath());
        }
    }
}
