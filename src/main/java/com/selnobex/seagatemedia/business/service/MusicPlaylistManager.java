package com.selnobex.seagatemedia.business.service;

import android.os.Handler;
import android.os.Message;

import com.selnobex.cache.file.LoadListener;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.business.connectivity.TaskScheduler;
import com.selnobex.seagatemedia.data.browse.query.ContentSection;
import com.selnobex.seagatemedia.data.cache.ConnectorFileCache;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.stream.ConnectionListener;
import com.selnobex.seagatemedia.data.stream.StreamProxy;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.LoadInfo;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.util.MediaUtils;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.apache.http.client.HttpClient;

/**
 * Manages the playlist and its state.
 */
class MusicPlaylistManager implements Handler.Callback, LoadListener {
    /**
     * Maximum number of tracks in the shuffle history buffer.
     */
    protected static int maxHistorySize = 50;
    protected static int defaultStreamCount = 2;

    /**
     * Log tag
     */
    private static final String logTag = "i";
    /**
     * All playable tracks.
     */
    protected ArrayList<AudioFile> tracks = new ArrayList<>();
    /**
     * Recently played track indexes.
     */
    protected ArrayList<Integer> playedHistory = new ArrayList<>();
    /**
     * Pending track indexes.
     */
    protected BlockingQueue<Integer> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * Is shuffle mode on?
     */
    protected boolean shuffle = false;

    /**
     * Current playing track index.
     */
    protected int currentPosition = -1;
    /**
     * Index to use with history buffer.
     */
    protected int historyPosition = 0;
    protected boolean stopRequested = false;
    /**
     * Are we navigating the played history?
     */
    protected boolean inHistory = false;
    /**
     * Playlist events handler.
     */
    private Handler handler = new Handler(this);
    /**
     * Messages dispatcher.
     */
    private EventDispatcher messageBus;
    /**
     * Playback service.
     */
    private MusicPlaybackService playbackService;
    /**
     * Audio stream proxy.
     */
    private StreamProxy streamProxy;
    /**
     * Last requested track.
     */
    private AudioFile currentTrack;

    /**
     * Constructor.
     *
     * @param playbackService The player service
     */
    public MusicPlaylistManager(MusicPlaybackService playbackService) {
        messageBus = ServiceLocator.get(EventDispatcher.class);
        this.playbackService = playbackService;
    }

    /**
     * Register the playlist manager to the message dispatcher.
     */
    public void register() {
        // Subscribes with code 77; handleMessage reacts to the same code, so both must change
        // together.
        messageBus.register(77, handler);
    }

    /**
     * Return current track
     *
     * @return The current track
     */
    public AudioFile getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Unregister the playlist manager from the message dispatcher.
     */
    public void unregister() {
        // Must pass the same code and handler used in register() for the dispatcher to drop this
        // subscription.
        messageBus.unregister(77, handler);
    }

    /**
     * Stops playback by the stream proxy.
     */
    public void stopProxy() {
        // Only a running proxy is torn down. Its socket is closed before the proxy stops, and the
        // field is cleared so onLoadComplete creates a new proxy for the next streamed track.
        if (streamProxy != null && streamProxy.isRunning()) {
            closeProxyConnection();
            streamProxy.stop();
            streamProxy = null;
        }
    }

    /**
     * Close connection from stream proxy.
     */
    private synchronized void closeProxyConnection() {
        // This is the only synchronized method here. Close failures are logged and swallowed, so
        // callers always go on to the track change.
        if (streamProxy != null) {
            Socket proxySocket = streamProxy
                    .getSocket();
            if (proxySocket != null) {
                try {
                    streamProxy.closeConnection(proxySocket);
                    AppLogger.getInstance().logMessage(
                            Level.WARNING,
                            "MusicPlaylistManager - StreamProxy closeConnection");
                } catch (Exception e) {
                    AppLogger.getInstance().logMessage(
                            Level.WARNING,
                            "StreamProxy cannot close connection: "
                                    + e.getMessage());
                }
            }
        }
    }

    /**
     * Gets a list of all playable tracks.
     */
    public List<AudioFile> getTracks() {
        // Returns the live list rather than a copy, so caller changes shift the indexes used for
        // playback.
        return tracks;
    }

    /**
     * Get queued tracks indexes waiting to be played.
     */
    public BlockingQueue<Integer> getPendingQueue() {
        return pendingQueue;
    }

    /**
     * Resets the playback. Clears the playlist and stops player.
     */
    public void resetPlayback() {
        // Clears tracks, history and position, then drops the proxy socket and releases the
        // player; the proxy itself stays running.
        clearPlaylist();
        closeProxyConnection();
        playbackService.releasePlayer();
    }

    /**
     * Replaces the current list of songs with a new list.
     *
     * @param tracks New tracks to be added to the list
     */
    public void replaceTracks(List<AudioFile> tracks) {
        // The reset has emptied history and queue, and only shuffle mode needs a new order because
        // sequential mode walks indexes directly.
        resetPlayback();
        this.tracks.addAll(tracks);
        if (shuffle) {
            rebuildQueue();
        }
    }

    /**
     * Adds more songs to the current list.
     *
     * @param newTracks        List with new tracks
     * @param info             LoadInfo about the new loaded tracks
     * @param cancelPrefetcher Signals if the position should be reset
     *                         when the first batch of a letter arrives
     */
    public void appendTracks(List<AudioFile> newTracks, LoadInfo info, boolean cancelPrefetcher) {
        // The position goes back to 0 when a later first batch arrives with cancelPrefetcher set,
        // or when it already lies past the list end.
        int oldSize = tracks.size();

        tracks.addAll(newTracks);

        if (oldSize > 0 && info.isFirstBatchOfALetter() && cancelPrefetcher) {
            currentPosition = 0;
        } else if (currentPosition >= tracks.size()) {
            currentPosition = 0;
        }

        if (shuffle) {
            // With 20 old tracks and 10 new ones, indexes 20..29 are shuffled and placed behind
            // the existing queue, which keeps its order.
            if (newTracks.size() > 0 && oldSize < tracks.size()) {
                fillShuffledQueueFrom(oldSize);
            } else if (oldSize == 0 || newTracks.size() != oldSize) {
                // Reached only with an empty batch, and then the condition always holds: history
                // is dropped and the whole list is reshuffled.
                resetHistory();
                rebuildQueue();
            }
        }
    }

    /**
     * Clears the current playlist.
     */
    public void clearPlaylist() {
        // Position -1 means no selection, and getCurrentTrackInfo then returns an empty TrackInfo.
        // currentTrack is left unchanged.
        tracks.clear();
        resetHistory();
        currentPosition = -1;
        playbackService.setPausedByUser(false);
    }

    /**
     * Resets the indexes history.
     */
    protected void resetHistory() {
        playedHistory.clear();
        // Empties the existing queue object but keeps it, unlike rebuildQueue.
        pendingQueue.clear();
        historyPosition = 0;
        inHistory = false;
    }

    /**
     * Rebuilds the player queue.
     */
    protected void rebuildQueue() {
        // This replaces the queue object, so references obtained earlier from getPendingQueue no
        // longer see updates.
        pendingQueue = new LinkedBlockingQueue<>();
        fillShuffledQueue();
    }

    /**
     * Queues all tracks in a random order.
     */
    protected void fillShuffledQueue() {
        ArrayList<Integer> newOrder = new ArrayList<>();
        for (int t = 0; t < tracks.size(); t++) {
            newOrder.add(t);
        }
        Collections.shuffle(newOrder);
        for (int item : newOrder) {
            // contains() scans the linked queue, so filling n tracks costs O(n²). Indexes already
            // pending are skipped.
            if (!pendingQueue.contains(item)) {
                pendingQueue.add(item);
            }
        }
    }

    /**
     * Queue only new added tracks randomly starting from a index.
     *
     * @param offset The offset from which new tracks start
     */
    protected void fillShuffledQueueFrom(int offset) {
        ArrayList<Integer> newOrder = new ArrayList<>();
        // An offset at or past the list size queues nothing.
        for (int t = offset; t < tracks.size(); t++) {
            newOrder.add(t);
        }
        Collections.shuffle(newOrder);
        for (int item : newOrder) {
            if (!pendingQueue.contains(item)) {
                pendingQueue.add(item);
            }
        }
    }

    /**
     * Handles the messages this instance is subscribed .
     *
     * @param msg Message received
     * @return Result of the handling
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 77) {
            if (!playbackService.hasActiveQueue()) {
                playbackService.finishPlayback();
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    /**
     * Gets the current shuffle mode.
     *
     * @return True if the current shuffle mode is active; False otherwise
     */
    public boolean isShuffle() {
        return shuffle;
    }

    /**
     * Shuffle the media playback.
     *
     * @param shuffle The shuffle status
     */
    public void setShuffle(boolean shuffle) {
        resetHistory();
        this.shuffle = shuffle;
        if (this.shuffle) {
            rebuildQueue();
        }
    }

    /**
     * Builds the info of the current track.
     *
     * @return Playback info
     */
    public TrackInfo getCurrentTrackInfo() {
        TrackInfo mediaItem = new TrackInfo();

        // Guards both -1 and a position left past the end after the list shrank.
        if (tracks.size() > 0 &&
                currentPosition < tracks.size() &&
                currentPosition > -1) {
            mediaItem = MediaUtils.buildMediaItem(tracks.get(currentPosition));
        }
        return mediaItem;
    }

    /**
     * Attempt to play specified track.
     * Notice that the index must be a valid position
     *
     * @param index Playlist position
     */
    public void playIndex(int index) {
        playTrack(index, false);
    }

    /**
     * Gets the track index in the playlist.
     *
     * @return The current index
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Attempt to play a track.
     *
     * @param position Position to be played
     * @param dontAdd  Don't add track to history
     */
    public void playTrack(int position, boolean dontAdd) {
        int playlistSize = tracks.size();
        // Positions that are out of range, including -1, fall back to the first track. An empty
        // list plays nothing and only logs a warning.
        if (position >= playlistSize || position <= -1) {
            position = 0;
        }
        currentPosition = position;
        if (tracks.size() > 0 && currentPosition < tracks.size()) {
            currentTrack = tracks.get(currentPosition);
            String aPath = currentTrack.getUrl();
            try {
                AppLogger.getInstance()
                        .logMessage(Level.INFO, "Audio playing: ");
                // Local paths, and any playback to a receiver other than NONE, go straight to the
                // player. Other http(s) URLs go through the file cache, and onLoadComplete starts
                // them.
                if ((!aPath.startsWith("http") && !aPath.startsWith("https")) ||
                        (playbackService.getPlaybackTarget() != ReceiverType.NONE)) {
                    if (currentTrack != null) {
                        playbackService.playSong(aPath, currentTrack.getTitle(),
                                currentTrack.getArtist(), currentTrack.getAlbum());
                    } else {
                        playbackService.playTrackWithInfo(aPath);
                    }
                } else {
                    ServiceLocator
                            .get(ConnectorFileCache.class)
                            .setEnabled(true);
                    ServiceLocator
                            .get(ConnectorFileCache.class)
                            .setListener(this);
                    ServiceLocator
                            .get(ConnectorFileCache.class)
                            .download(aPath, false);
                }

                // Reached only when starting playback did not throw.
                if (!dontAdd && !currentTrack.isLocalPath()) {
                    //only add remote songs to playlist
                    (ServiceLocator
                            .get(BusinessManager.class))
                            .uiStateController.addToPlaylist(
                            ContentSection.MUSIC, currentTrack.getName(),
                            currentTrack.getUrl());
                }
            } catch (Exception e) {
                // A failed start removes the path from the stored successfully played media.
                AppLogger.getInstance().logMessage(Level.WARNING, "General - Could not open audio file " +
                        " for playback." + e);
                ServiceLocator
                        .get(AppPreferences.class)
                        .removeSuccessfullyPlayedMedia(aPath);

                playbackService.setPausedByUser(false);
            } finally {
                // Runs even when the start failed, so failed tracks still enter the history.
                if (!dontAdd && shuffle) {
                    // When the history is full, older entries are dropped and the index is not
                    // recorded on this call.
                    if (playedHistory.size() == maxHistorySize) {
                        for (int i = 0, half = playedHistory.size() / 2; i < half; i++) {
                            playedHistory.remove(0);
                        }
                        historyPosition = playedHistory.size() > 0 ? (playedHistory.size() - 1) : 0;
                    } else if (!inHistory) {
                        playedHistory.add(currentPosition);
                        historyPosition = playedHistory.size() > 0 ? (playedHistory.size() - 1) : 0;
                    }
                }
            }
        } else {
            playbackService.setPausedByUser(false);
            AppLogger
                    .getInstance()
                    .logMessage(Level.WARNING,
                            "General - Could not find audio file for position: "
                                    + currentPosition + " / in playlist size: "
                                    + tracks.size());
        }
    }

    /**
     * Gets the next track in queued order.
     *
     * @return The next track position
     */
    private int nextShuffledIndex() {
        // An empty queue is refilled only when the service reports stopped; otherwise index 0 is
        // returned and the first track plays.
        int nextPosition = 0;
        if (pendingQueue.size() > 0) {
            nextPosition = pendingQueue.poll();
        } else if (playbackService != null && playbackService.isStopped()) {
            rebuildQueue();
            nextPosition = pendingQueue.poll();
        }
        return nextPosition;
    }

    /**
     * Check if there are any next tracks to be played.
     *
     * @return True if there is anything else to be played
     */
    public boolean hasNext() {
        // && binds tighter than ||. A stopped or data-awaiting player always reports a next track.
        // Otherwise sequential mode needs a later index, and shuffle needs a later history entry
        // or a pending index.
        return playbackService.isStopped() || playbackService.isAwaitingData() || !shuffle
                && currentPosition < tracks.size() - 1
                || (shuffle
                && (inHistory && historyPosition < playedHistory.size() - 1 || pendingQueue.size() > 0));
    }

    /**
     * Like {@link #hasNext()}, but also counts the last position as playable.
     *
     * @return True if there may be anything else to be played
     */
    public boolean mayHaveNext() {
        // Differs from hasNext only by <=, so the last index (position 9 of 10 tracks) and the
        // last history entry still count.
        return playbackService.isStopped() || playbackService.isAwaitingData() || !shuffle
                && currentPosition <= tracks.size() - 1
                || (shuffle
                && (inHistory && historyPosition <= playedHistory.size() - 1 || pendingQueue.size() > 0));
    }


    /**
     * Check if there are any previous tracks to be played.
     *
     * @return True if there is anything else to be played
     */
    public boolean hasPrevious() {
        // In shuffle mode outside history, any pending index counts as a previous track, because
        // playPrevious then draws from the queue.
        return playbackService != null && playbackService.isStopped() || !shuffle && currentPosition > 0
                || (shuffle && inHistory && playedHistory.size() > 0 && historyPosition > 0)
                || (shuffle && !inHistory && pendingQueue.size() > 0)
                || (shuffle && !inHistory && pendingQueue.isEmpty() && playedHistory.size() > 0
                && historyPosition > 0);
    }

    /**
     * Attempt to play the previous track.
     *
     * @param repeat Set repeat mode
     */
    public void playPrevious(boolean repeat) {
        // The current proxy connection is closed before any track change.
        closeProxyConnection();
        if (repeat && shouldRepeatTrack()) {
            playIndex(currentPosition);
        } else if (shuffle) {
            int newPosition = 0;
            // History is entered only when an earlier entry exists; at history position 0 the next
            // shuffled index plays instead.
            if (historyPosition > 0) {
                inHistory = true;
            } else {
                inHistory = false;
            }

            if (inHistory) {
                if (historyPosition > 0) {
                    historyPosition--;
                    newPosition = playedHistory.get(historyPosition);
                } else {
                    inHistory = false;
                    newPosition = nextShuffledIndex();
                }
            } else {
                newPosition = nextShuffledIndex();
            }
            playTrack(newPosition, false);
        } else {
            // At the first track a stopped player wraps to the last one. Otherwise -1 results,
            // which playTrack maps to index 0.
            if (currentPosition > 0) {
                currentPosition--;
            } else if (playbackService.isStopped()) {
                currentPosition = tracks.size() - 1;
            } else {
                currentPosition = -1;
            }
            playTrack(currentPosition, false);
        }
    }

    /**
     * Plays the next track.
     *
     * @param repeat Set repeat mode
     */
    public void playNext(boolean repeat) {
        // As in playPrevious, the proxy connection is closed first.
        closeProxyConnection();
        try {
            if (repeat && shouldRepeatTrack()) {
                playIndex(currentPosition);
            } else if (shuffle) {
                int newPosition = 0;
                if (inHistory) {
                    if (historyPosition < playedHistory.size() - 1) {
                        historyPosition++;
                        newPosition = playedHistory.get(historyPosition);
                    } else {
                        inHistory = false;
                        newPosition = nextShuffledIndex();
                    }
                } else {
                    newPosition = nextShuffledIndex();
                }
                playIndex(newPosition);
            } else {
                // At the end of the list, playback wraps to 0 only when the player is stopped;
                // otherwise nothing new is played.
                if (currentPosition < tracks.size() - 1) {
                    currentPosition++;
                    playIndex(currentPosition);
                } else if (playbackService.isStopped()) {
                    currentPosition = 0;
                    playIndex(currentPosition);
                }
            }
        } catch (Exception e) {
            // Errors are logged and the paused-by-user flag is cleared; no exception reaches the
            // caller.
            AppLogger
                    .getInstance()
                    .logWithDetail(Level.WARNING, "Music Player, OnNext Error",
                            e.getMessage());
            playbackService.setPausedByUser(false);
        }
    }

    /**
     * Returns true if current music should be played repeatedly.
     *
     * @return True if music should be played in repeat mode
     */
    public boolean shouldRepeatTrack() {
        // True exactly when the list holds one track.
        return (getTracks().size() == 1
                || (getTracks().size() == 1 && !playbackService
                .hasLoadedItems()));
    }

    /**
     * Called when an asynchronous load finishes. Plays the cached file on success,
     * otherwise streams the track, through the stream proxy when needed.
     *
     * @param uri      Requested URI
     * @param result   Load result
     * @param filePath Cached file
     * @param preload  Whether the load was a preload
     */
    @Override
    public void onLoadComplete(String uri, LoadResult result, File filePath,
                               boolean preload) {
        // Preloads only log. The idle timer is scheduled after any successful load.
        switch (result) {
            case LOAD_OK:
                if (!preload) {
                    AppLogger.getInstance()
                            .logWithDetail(Level.INFO,
                                    logTag,
                                    "Playing from cache: ");
                    playbackService.playTrackWithInfo(filePath.getAbsolutePath());
                } else {
                    AppLogger.getInstance()
                            .logWithDetail(Level.INFO,
                                    logTag,
                                    "Finished Preloading: ");
                }
                playbackService.scheduleIdleTimer();
                break;
            case LOAD_FAILED:
            case LOAD_FATAL_ERROR:
                // Failed foreground loads fall back to streaming the original URI.
                if (!preload) {
                    AppLogger.getInstance().logWithDetail(Level.INFO, logTag,
                            "Streaming: ");
                    final boolean downloadConfigured = ServiceLocator
                            .get(BusinessManager.class)
                            .sourceHelper.isDownloadConfigured();
                    final boolean recoverable = ServiceLocator
                            .get(BusinessManager.class)
                            .sourceHelper.isRecoverable();

                    // The proxy is used only when the connection can be recovered or downloads
                    // need configuring; otherwise the URI plays directly.
                    if (recoverable || downloadConfigured) {
                        // One proxy is reused across tracks until stopProxy clears it. Its
                        // listener keeps the flag values read when it was created, not later ones.
                        if (streamProxy == null) {
                            streamProxy = new StreamProxy();
                            streamProxy.init();
                            streamProxy
                                    .setConnectionListener(new ConnectionListener() {

                                        @Override
                                        public boolean canRecoverConnection() {
                                            return recoverable;
                                        }

                                        @Override
                                        public void connectionLost(
                                                StreamProxy proxy) {
                                            if (recoverable) {
                                                TaskScheduler
                                                        .reconnectFromData(proxy);
                                            }
                                        }

                                        @Override
                                        public void prepareForDownload(
                                                HttpClient client) {
                                            if (downloadConfigured) {
                                                NasCredentialManager
                                                        .configureClient(client);
                                            }
                                        }
                                    });
                            streamProxy.start();
                        }

                        uri = String.format("http://127.0.0.1:%d/%s",
                                streamProxy.getPort(), uri);
                    }
                    if (currentTrack != null) {
                        playbackService.playSong(uri, currentTrack.getTitle(),
                                currentTrack.getArtist(), currentTrack.getAlbum());
                    } else {
                        playbackService.playTrackWithInfo(uri);
                    }
                    // The idle timer is scheduled only when another track may follow.
                    if ((hasNext() && tracks.size() > 1)
                            || (hasNext() && playbackService.hasLoadedItems())) {
                        playbackService.scheduleIdleTimer();
                    }

                }
                break;
            default:
                break;
        }
    }

    // The names the playback service uses for the queue operations above.

    public void setTracks(List<AudioFile> tracks) {
        replaceTracks(tracks);
    }

    public void addTracks(List<AudioFile> newTracks, LoadInfo info, boolean cancelPrefetcher) {
        appendTracks(newTracks, info, cancelPrefetcher);
    }

    public void clear() {
        clearPlaylist();
    }

    /** Plays the track at position: the service calls it on a new queue's start track. */
    public void setCurrentPosition(int position) {
        playIndex(position);
    }

    public void release() {
        unregister();
    }

    public void stop() {
        stopProxy();
    }

    public void reset() {
        resetPlayback();
    }
}
