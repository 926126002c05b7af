/*
 * Runs media playback for a single activity on ExoPlayer: items go into a list (mediaItems) that
 * lines up with a concatenated source (playlist), and the player is prepared with the whole
 * playlist when there is more than one item, or with a single built source otherwise. The player,
 * the context, the item list and currentIndex are static, so building a new manager resets them
 * for every caller of the static methods. Player callbacks drive the spinner, the title, moving
 * between items and error handling. Items the player cannot decode are passed to an outside app
 * through an ACTION_VIEW intent. The context is cast to Activity in many places, so it must be
 * one.
 */
package com.selnobex.seagatemedia.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.Player;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.connectivity2.ConnectivityState;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.dialogs.CustomActionDialog;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.NetworkStatus;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Manages the life cycle of media player.
 */
public final class PlayerManager<T> implements PlayerControlView.VisibilityListener, Player.EventListener {

    //some setup just to retrieve and set the title of a playing item
    private final MediaTitleListener listener;
    /**
     * Fires on any track change, including after a seek or a playlist move; while currentIndex is
     * -1 no item has been chosen, so no title is sent.
     */
    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {
        //this is needed to provide the new title to the view
        if (currentIndex != -1)
            listener.onMediaTitleChanged(mediaItems.get(currentIndex).getTitle());
    }

    /**
     * Set true only in advance() when an outside app is started; playIndex, setPlayer and the
     * internal path of advance set it back to false.
     */
    public static boolean externalPlayback;

    /**
     * Read once when the class loads; it tags the media session and is the HTTP user agent for
     * network sources.
     */
    private static final String userAgent;

    /**
     * Shared by every instance; it feeds bandwidth estimates to the adaptive track selection built
     * in the constructor.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private final PlayerView playerView;
    private static Context context;
    /**
     * Indexes match playlist windows for items added through addItem, which is what lets
     * seekTo(windowIndex, ...) and getCurrentWindowIndex() be used to index this list.
     */
    private static ArrayList<VideoItem> mediaItems;
    private final ProgressBar progressBar;
    static {
        userAgent = System.getProperty("http.agent");
    }
    private MediaSessionCompat mediaSession;
    private com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector mediaSessionConnector;
    private com.google.android.exoplayer2.source.ConcatenatingMediaSource playlist;

    /**
     * Static so that pausePlayer, isPlaying and isPaused work without an instance, for example
     * from the call state listener.
     */
    private static SimpleExoPlayer player;

    /**
     * -1 means no item is chosen yet; the constructor and release() both reset it to that value.
     */
    private static int currentIndex;

    private static DataSource.Factory dataSourceFactory;
    private DefaultExtractorsFactory extractorsFactory;

    private CustomActionDialog errorDialog;

    /**
     * Builds the manager and then registers it as the controller visibility listener.
     */
    public static PlayerManager create(MediaTitleListener listener, PlayerView playerView, ProgressBar progressBar, Context context) {
        PlayerManager cast = new PlayerManager<>(listener, playerView, progressBar, context);
        cast.attachPlayer();
        return cast;
    }

    /**
     * Builds the whole pipeline in order: data sources, track selector, load control, player, and
     * then the media session bound to that player.
     */
    private PlayerManager(MediaTitleListener listener, PlayerView playerView, ProgressBar progressBar, Context context) {
        this.listener = listener;
        this.playerView = playerView;
        PlayerManager.context = context;
        this.progressBar = progressBar;

        mediaItems = new ArrayList<>();
        currentIndex = -1;

        playlist = new com.google.android.exoplayer2.source.ConcatenatingMediaSource();
        // The media session uses the user agent string as its tag.
        this.mediaSession = new MediaSessionCompat(context, userAgent);
        this.mediaSessionConnector = new com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector(mediaSession);
        extractorsFactory =  new DefaultExtractorsFactory();
        extractorsFactory.setTsExtractorFlags((8));
        extractorsFactory.setTsExtractorFlags((1));
        // Connect and read timeouts are 8000 ms each, and redirects between http and https are
        // allowed.
        DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(
                userAgent, null, 8000,
                8000, true);
        // Wraps the HTTP factory so that http(s) URIs go over the network while file and content
        // URIs are read locally.
        dataSourceFactory = new DefaultDataSourceFactory(context, null, httpFactory);
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory adaptiveTrackSelection =
                new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);

        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(adaptiveTrackSelection);

        DefaultAllocator allocator = new DefaultAllocator(true, 65536); // 64 * 1024

        // No DRM session manager is given, so only clear content can be rendered.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context, null);
        DefaultLoadControl loadControl = null;
        // If the builder throws, loadControl stays null and is passed on as null.
        try {
            // Buffers between 3000 and 5000 ms, starts playback after 2000 ms are buffered (3000
            // ms after a rebuffer), and keeps 2000 ms of back buffer.
            loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(3000, 5000, 2000, 3000)
                    .setBackBuffer(2000, false)
                    .createDefaultLoadControl();
        }
        catch (Exception exControl)
        {
            Log.d("PlayerManager exControl", exControl.getMessage());
        }
        // The player receives whatever load control is left here, then reports its state and
        // errors to this instance through the listener.
        player = ExoPlayerFactory.newSimpleInstance(context, renderersFactory, trackSelector, loadControl);
        player.addListener(this);
        playerView.setPlayer(player);

        // Connecting the session lets media buttons and system controls drive this player.
        mediaSessionConnector.setPlayer(player, null);
        mediaSession.setActive(true);
        configureRepeatMode();
    }

    private void configureRepeatMode()
    {
        // Masks out the screen size bucket; sizes not listed (such as extra large) leave the
        // view's repeat toggle setting unchanged.
        switch (context.getResources().
                getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                playerView.setRepeatToggleModes(0);
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                playerView.setRepeatToggleModes(0);
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                // Large screens get a repeat toggle that cycles through both flag values combined
                // here, while small and normal screens get none.
                playerView.setRepeatToggleModes(2 | 1);
                break;
        }
    }
    /**
     * Always starts from 0 ms with play-when-ready on, and clears externalPlayback first.
     */
    public void playIndex(int i) {
        externalPlayback = false;
        playAt(i, 0L, true);
    }

    /**
     * Unlike playIndex, this leaves externalPlayback as it is.
     */
    public void playAtPosition(int i, long position) {
        playAt(i, position, true);
    }

    /**
     * Calls stop(), not setPlayWhenReady(false), so the source is released and playback can only
     * continue after playAt prepares it again.
     */
    public void pause()
    {
        player.stop();
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    /**
     * Only moves the index; nothing is seeked or prepared until playAt or advance uses it.
     */
    public void setCurrentIndex(int index)
    {
        currentIndex = index;
    }

    /**
     * Position in milliseconds within the current window, not across the whole playlist.
     */
    public long getCurrentPosition()
    {
        return player.getCurrentPosition();
    }

    /**
     * Adds to both lists in step so indexes stay aligned; it does not prepare the player.
     */
    public void addItem(VideoItem item) {
        mediaItems.add(item);
        playlist.addMediaSource(buildMediaSource(item));
    }
    /**
     * Items that are all present already are not added again. A single item goes into mediaItems
     * only, not into playlist, and its own source is passed to the player.
     */
    public void addItems(ArrayList<VideoItem> seriesItems)
    {
        // An empty list is contained in any list, so empty input returns here before get(0) is
        // reached; if only some items are already present, every item is appended again.
        if (mediaItems.containsAll(seriesItems))
            return;
        if (seriesItems.size() > 1)
        {
            for (int i = 0; i < seriesItems.size(); i++)
            {
                addItem(seriesItems.get(i));
            }
            // Keeps the current position but resets player state, so a new playlist can be loaded
            // while the same windows are kept.
            player.prepare(playlist, false, true);
        }
        else
        {
            mediaItems.add(seriesItems.get(0));
            player.prepare(buildMediaSource(seriesItems.get(0)));
        }
    }

    public boolean dispatchKey(KeyEvent event) {
        return playerView.dispatchKeyEvent(event);
    }

    /**
     * Detaches the view and releases the player before the session is disconnected and released;
     * currentIndex goes back to -1 and the item list is emptied.
     */
    public void release() {
        currentIndex = -1;
        mediaItems.clear();
        playerView.setPlayer(null);
        player.release();
        mediaSessionConnector.setPlayer(null, null);
        mediaSession.setActive(false);
        mediaSession.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        switch (playbackState)
        {
            // The progress bar is visible only while buffering and is hidden once the player is
            // ready.
            case SimpleExoPlayer.STATE_BUFFERING:
                progressBar.setVisibility(ProgressBar.VISIBLE);
                break;
            case SimpleExoPlayer.STATE_READY:
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                break;
            case SimpleExoPlayer.STATE_ENDED:
                // With a single item, reaching the end closes the activity; with several items
                // nothing happens here, and the playlist itself moves on.
                if (mediaItems.size() == 1)
                    ((Activity)context).finish();
                break;
        }
    }

    /**
     * Acts only when currentIndex differs from player.getCurrentWindowIndex(), so repeated
     * callbacks for the same item do nothing; reason itself is not read.
     */
    @Override
    public void onPositionDiscontinuity(int reason)
    {
        if(mediaItems != null) {
            // When the player has moved to a different window (by auto advance or by a seek), the
            // new item is checked and currentIndex follows the player.
            if (currentIndex != player.getCurrentWindowIndex()) //did you move further/back in playlist?
            {
                // An item the player cannot handle is sent to an outside app as soon as the
                // playlist reaches it.
                if (!mediaItems.get(player.getCurrentWindowIndex()).isPlayableInternally()) //open external yes/no
                    openExternally(player.getCurrentWindowIndex());
                currentIndex = player.getCurrentWindowIndex();
            }
        }
      }

    /**
     * Registers for controller visibility changes so that system bars follow the controller.
     */
    private void attachPlayer() {
        playerView.setControllerVisibilityListener(this);
        setPlayer(player);
    }

    /**
     * Returns without change when newPlayer is the instance already held; otherwise it carries the
     * window, position and play state over from the old player.
     */
    private void setPlayer(SimpleExoPlayer newPlayer)
    {

        if (this.player == newPlayer)
        {
            return;
        }

        playerView.setVisibility(View.VISIBLE);
        externalPlayback = false;
        SimpleExoPlayer oldPlayer = this.player;

        long playStartPosition = -9223372036854775807L; // unset time
        int currentWindow = -1;
        boolean playWhenReady = true;

        if (oldPlayer != null)
        {
            // An ended player carries nothing over, so currentWindow stays -1 and playAt is not
            // called below.
            if (player.getPlaybackState() != SimpleExoPlayer.STATE_ENDED)
            {
                playStartPosition = player.getCurrentPosition();
                playWhenReady = player.getPlayWhenReady();
                currentWindow = player.getCurrentWindowIndex();
                // If the player's window differs from currentIndex, currentIndex wins and the
                // position becomes unset, so the item starts from its default position.
                if (currentWindow != PlayerManager.currentIndex)
                {
                    currentWindow = PlayerManager.currentIndex;
                    playStartPosition = -9223372036854775807L;
                }

            }
            // Passing false keeps the media source and position instead of resetting them.
            player.stop(false);
        }
        else
        {
            currentWindow = -1; //initial start of playing
        }

        this.player = newPlayer;
        if (currentWindow != -1)
        {
            playAt(currentWindow, playStartPosition, playWhenReady);
        }
    }

    /**
     * Static so the call state listener can pause without holding a reference; it only clears
     * play-when-ready, so the source stays prepared.
     */
    public static void pausePlayer()
    {
        if (player != null)
            player.setPlayWhenReady(false);
    }
    public void resumePlayer()
    {
        if (player != null)
            player.setPlayWhenReady(true);
    }

    /**
     * Example: playAt(2, 0, true) with three items sets currentIndex to 2, prepares the playlist,
     * seeks to window 2 at 0 ms and starts playing; index -1 does nothing.
     */
    public void playAt(int windowIndex, long timeIndex, boolean playWhenReady)
    {
        if (windowIndex != -1)
        {
            currentIndex = windowIndex;
            if (mediaItems.get(windowIndex).isPlayableInternally())
            {
                boolean haveStartPosition = true;
                if (mediaItems.size() > 1)
                {
                    player.prepare(playlist, false, true);
                }
                else
                {
                    // With one item, a fresh source is built from item 0, so windowIndex must be 0
                    // for the seek below.
                    player.prepare(buildMediaSource(mediaItems.get(0)));
                }
                if (haveStartPosition)
                {
                    player.seekTo(windowIndex, timeIndex);
                }
                player.setPlayWhenReady(playWhenReady);
            }
            else
            {
                // The controller is hidden while an outside app takes over; the Next button in the
                // error dialog turns it back on.
                playerView.setUseController(false);
                openExternally(windowIndex);
            }
        }
    }

    /**
     * Shows an error dialog when the file type is empty or has no MIME type, or when no app can
     * open it; otherwise it starts an outside app.
     */
    private void openExternally(int windowIndex)
    {
        if (windowIndex == -1) return;

        Intent intent = null;
        Intent fileIntent = null;
        if (TextUtils.isEmpty(mediaItems.get(windowIndex).getFileType()) ||
                TextUtils.isEmpty(MediaUtils2.getMimeType((mediaItems.get(windowIndex)).getFileType()))) {
            showErrorDialog(R.string.error, R.string.unknown_type_message,
                    mediaItems.get(windowIndex).getPath(), false);
        } else {
            intent = createIntent(MediaUtils2.getItemPath(mediaItems.get(windowIndex)),
                    MediaUtils2.getMimeType(mediaItems.get(windowIndex).getFileType()));
            if (intent != null) {
                // Local files are wrapped by buildOpenFileIntent using the file path and type,
                // while remote items use the plain view intent.
                if (MediaUtils2.isLocallyAvailable(mediaItems.get(windowIndex))) {
                    fileIntent = MediaUtils.buildOpenFileIntent(
                            context,intent, new File(mediaItems.get(windowIndex).getPath()),
                            mediaItems.get(windowIndex).getFileType());
                }
                else {
                    fileIntent = intent;
                }

                // The player is stopped here and again in startExternal before handing off.
                player.stop();
                startExternal(mediaItems.get(windowIndex), fileIntent);
            } else {
                showErrorDialog(R.string.error, R.string.format_not_supported,
                        (mediaItems.get(windowIndex)).getPath(), false);
            }
        }
    }

    /**
     * The first id is used as the dialog title and the second as its body text.
     */
    public void showErrorDialog(int message, int error, String mediaFileName
            , boolean isBackSupported  ) {
        // The body text is shown only when a file name is given and the text id is not -1.
        boolean isErrorSupported = !TextUtils.isEmpty(
                mediaFileName) && (error != -1);

        // A dialog that is still visible is closed first, so at most one is shown.
        if (errorDialog != null && errorDialog.isVisible()) {
            errorDialog.dismiss();
        }
        // Without body text and with no next item there is nothing to offer, so the activity is
        // closed.
        if (isErrorSupported || hasNext()) {
            errorDialog = CustomActionDialog.newInstance(
                    context.getString(message),
                    context.getString(R.string.done),
                    context.getString(R.string.next)
            );

            if (isErrorSupported) {
                errorDialog.setContentMessage(context.getText(error).toString());
            }
            // Done closes both the dialog and the activity.
            errorDialog.setAffirmativeListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    errorDialog.dismiss();
                    ((Activity)context).finish();

                }
            });

            // The Next button gets a handler only when there is a next item.
            if (hasNext())
            {
                errorDialog.setDismissiveListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        errorDialog.dismiss();
                        playerView.setUseController(true);
                        advance(true, null);
                    }
                });
            }
                int orientation = context.getResources().getConfiguration().orientation;
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    Point point = new Point();
                    ((Activity)context).getWindowManager().getDefaultDisplay().getSize(point);
                    int x = point.x;
                    // In landscape the dialog receives the screen width divided by 1.9, cut to an
                    // int; for example, a width of 1920 gives 1010.
                    errorDialog.setExtraFlags((int)(x/1.9));
                }

            errorDialog.show(((Activity)context).getFragmentManager(), CustomActionDialog.TAG);
        } else {
            ((Activity)context).finish();
        }
    }

    /**
     * Builds a source from the item path and file type; an empty type skips type detection and
     * uses the generic extractor source.
     */
    private com.google.android.exoplayer2.source.MediaSource buildMediaSource(VideoItem item)
    {
        Uri uri = Uri.parse(item.getPath());
        String mimeType = item.getFileType();

        if (uri == null) {
            return null;
        }
        if (mimeType.isEmpty()) {
            return new com.google.android.exoplayer2.source.ExtractorMediaSource(
                    uri, dataSourceFactory, extractorsFactory, null, null);
        }

        // The content type comes from the URI together with the MIME value looked up for the file
        // type; the four cases below cover the values handled here.
        int type = Util.inferContentType(uri, MediaUtils2.getMimeType(mimeType));
        switch (type) {
            case 0: // DASH
                return new com.google.android.exoplayer2.source.dash.DashMediaSource.Factory(
                        new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(uri);
            case 1: // SmoothStreaming
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource.Factory(
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory),
                        dataSourceFactory).createMediaSource(uri);
            case 2: // HLS
                HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
                com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory extractorFactory = new com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory(
                        1);
                return factory.setExtractorFactory(extractorFactory).createMediaSource(uri);
            case 3: // other
                return new com.google.android.exoplayer2.source.ExtractorMediaSource(
                        uri, dataSourceFactory, extractorsFactory, null, null);
            // Any other content type ends in an IllegalStateException naming the file type.
            default: {
                throw new IllegalStateException("Unsupported type: " + mimeType);
            }
        }

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // The controller stays hidden after any error unless a branch below turns it back on.
        playerView.setUseController(false);
        Log.e("PlayerManager ", "onPlayerError ");
        switch (error.type) {
            case 0: // source error
                // Cases are chosen by matching text in the error message; a format no extractor
                // can read is handed to an outside app.
                if (error.getMessage().contains(
                        "None of the available extractors")) {

                    openExternally(currentIndex);
                }
                else if (error.getMessage().contains(
                        "Unexpected IllegalStateException: Top bit not zero"))
                {
                    // This message skips to the next item, wrapping to the first after the last
                    // one.
                    advance(true, null);
                    playerView.setUseController(true);
                }
                else handlePlaybackError();
                break;
            case 1: // renderer error
                handlePlaybackError();
                break;
            case 2: // unexpected error
                // With no next item nothing more is done and the controller stays hidden.
                if (hasNext())
                {
                    advance(true, null);
                    playerView.setUseController(true);
                }
                break;
        }
    }

    private void handlePlaybackError()
    {
        // Connected means the state is neither of the two not-connected states; the state is read
        // twice, once for each check.
        if ((ServiceLocator.get(BusinessManager.class)
                .connectivityStateMachine.getConnectivityState() != ConnectivityState.NOT_CONNECTED_TO_A_SERVER) &&
            (ServiceLocator.get(BusinessManager.class)
                .connectivityStateMachine.getConnectivityState() != ConnectivityState.NOT_CONNECTED_TO_A_NETWORK))
        {
            // When connected, an item the player cannot handle goes to an outside app; any other
            // item is treated as an unreachable server.
            if ((mediaItems != null && !mediaItems.get(currentIndex).isPlayableInternally()))
                openExternally(currentIndex);
            else
            {
                // Deactivates the list controller and reports the unreachable server before
                // releasing; an exception in any step is logged and skips the rest.
                try
                {
                    (ServiceLocator.get(BusinessManager.class).listController)
                           .setActive(false);
                    (ServiceLocator.get(BusinessManager.class).uiStateController)
                            .notifyStatus(NetworkStatus.UNREACHABLE_MEDIA_SERVER);
                    release();
                }
                catch (Exception ex)
                {
                    AppLogger.getInstance().logWithLevel(Level.WARNING, "Error: " + ex.getMessage());
                }
                finally
                {
                    ((Activity)context).finish();
                    // Through finally, the activity is closed and the toast is shown even when
                    // release or the notifications throw.
                    Toast.makeText(context, R.string.network_connection_lost_notification_title, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            // Not connected: only release, then the same close and toast.
            try
            {
                release();
            }
            catch (Exception ex)
            {
                AppLogger.getInstance().logWithLevel(Level.WARNING, "Error: " + ex.getMessage());
            }
            finally
            {
                ((Activity)context).finish();
                Toast.makeText(context, R.string.network_connection_lost_notification_title, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the view intent only if at least one activity resolves it; queryActivities sets the
     * data and type on this intent as it checks.
     */
    private Intent createIntent(String uri, String mimeType) {
        Uri contentUri = MediaUtils2.toUri(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null URI gives an empty list, so the result is null and the caller shows the
        // unsupported format dialog.
        if (queryActivities(intent, contentUri, mimeType).isEmpty()) {
            return null;
        }
        return intent;
    }

    public boolean hasNext() {

        // Example with three items: index 1 gives true and index 2 gives false; index -1 gives
        // true, and one item always gives false.
        if ((mediaItems.size() > 1) && (currentIndex != (mediaItems.size() - 1))) {
            return true;
        }
        else
        {
            return false;
        }
    }

    private List<ResolveInfo> queryActivities(
            Intent intent, Uri contentUri, String mimeType) {
        PackageManager pm =  context.getPackageManager();
        List<ResolveInfo> activities = new ArrayList<>();
        // Only activities that accept the default category count.
        if (contentUri != null) {
            intent.setDataAndType(contentUri, mimeType);
            activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return activities;
    }

    /**
     * Stops the player, logs any exception, and then always starts the outside app through advance
     * without moving the index.
     */
    private void startExternal(VideoItem item, Intent fileIntent) {
        try {
            player.stop();
        } catch (Exception ex) {
            AppLogger.getInstance().logWithLevel(Level.WARNING, "Error: " + ex.getMessage());
        } finally {
            advance(false, fileIntent);
        }
    }

    /**
     * In sleep mode it only starts wake up and returns, so the index does not move and nothing is
     * played.
     */
    public void advance(boolean moveToNext, Intent fileIntent)
    {
        if (ServiceLocator.get(BusinessManager.class).businessLogicMisc.isSleepModeEnabled())
        {
            ServiceLocator.get(BusinessManager.class).businessLogicMisc.startWakeUp();
            return;
        }

        if (moveToNext) {
            // Wraps around: with three items, index 2 becomes 0.
            if (getCurrentIndex() < mediaItems.size() - 1) {
                currentIndex += 1;
            } else {
                currentIndex = 0;
            }
        }

        // Failure to start the outside app is only logged; externalPlayback is already true by
        // then.
        if (fileIntent != null) {
            try {
                externalPlayback = true;
                context.startActivity(fileIntent);
            } catch (Exception exc) {
                Log.d("PlayerManager exControl", exc.getMessage());
            }
        } else {
            // With no intent, the item at the new index is played inside the app from its start.
            externalPlayback = false;
            playIndex(currentIndex);
        }
    }

    /**
     * Hides the system bars when the controller hides and shows them again when it appears.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        switch (visibility) {
            case View.GONE:
                hideSystemUi();
                break;
            case View.VISIBLE:
                showSystemUi();
                break;
        }
    }

    /**
     * Immersive flags hide the status and navigation bars and let the layout fill the screen.
     */
    private void hideSystemUi() {
        ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(
                                      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Keeps the stable full-screen layout but lets the bars show again.
     */
    private void showSystemUi() {
        ((Activity)context).getWindow().getDecorView().setSystemUiVisibility(
                                     View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
    }

    /**
     * Reports play-when-ready, so a buffering player counts as playing; with no player the result
     * is false.
     */
    public static  boolean isPlaying() {
        if (player != null) {
            return player.getPlayWhenReady();
        }
        else
            return false;
    }

    /**
     * True only when a player exists and play-when-ready is off, so both this and isPlaying are
     * false when there is no player.
     */
    public static boolean isPaused() {
        return (player != null && !player.getPlayWhenReady()) ? true : false;
    }

    /**
     * Finishes the activity and shows a notification that the connection was lost.
     */
    public static void showConnectionLostMessage()
    {
        ((Activity)context).finish();
        // The toast uses the static context, after the activity has been asked to finish.
        Toast.makeText(context, R.string.network_connection_lost_notification_title, Toast.LENGTH_LONG).show();
    }
}
