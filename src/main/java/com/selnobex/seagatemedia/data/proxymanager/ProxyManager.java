/*
 * Streams a remote media file to an Android player through a loopback HTTP server while
 * downloading the file into a local cache in byte ranges. A session starts with
 * startDownloadAndPlayURL, which registers the manager in a static id table. A worker thread then
 * starts the server and a one-second status timer, and sends an initial request for the first
 * bytes to the manager's own loopback URL, marked with a custom header. Each GET the server hands
 * over while active becomes a DownloadListener: it parses the Range header, reserves the missing
 * bytes in a sorted linked list of RangeSpec entries, fetches them from movieUrl and writes each
 * chunk into the RandomAccessFile at its offset. The first remote response sets docLength and
 * points the player at the loopback URL; as writes land, extendRange widens the readable window of
 * waiting client requests so sendBody can stream them from the cache file. Most shared state is
 * guarded by the manager's monitor, and failures are retried per listener.
 */
package com.selnobex.seagatemedia.data.proxymanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.connectivity.ConnectionState;
import com.selnobex.seagatemedia.business.service.MusicPlaybackService;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.document.events.EventDispatcher;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.ui.activities.VideoPlayerActivity;
import com.selnobex.seagatemedia.ui.views.EnhancedVideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Extends ProxyLog for the log helper and the verbose, info, warn and error flags tested
 * throughout. It also implements the MediaPlayer callbacks, so the same object can be registered
 * as the listener on either an EnhancedVideoView or a bare MediaPlayer and forward events to the
 * activity or the playback service.
 */
public class ProxyManager extends ProxyLog implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Source of proxyId values. It is read and incremented only under the class lock in
     * startDownloadAndPlayURL, so each registration gets a fresh id.
     */
    static int nextProxyId;
    /**
     * Registry of live managers keyed by proxyId. AlertActivity runs as a separate activity and
     * receives only the id through intent extras, so it looks the manager up here. shutdown
     * removes the entry only when it still maps to the same object.
     */
    static Hashtable<Integer, ProxyManager> proxies = new Hashtable<Integer,ProxyManager>();

    /**
     * Returns null once the manager with that id has been shut down, or if no manager was
     * registered under it; the dialog buttons in AlertActivity must cope with that.
     */
    public static synchronized ProxyManager getProxy(int id) {
        return proxies.get(id);
    }

    /**
     * sendInitialRequest sets InitialRequestPending and startPlayback sets PlayPending.
     * onPlaybackCompleted moves Playing or SeekPending to Finished, and fallbackToOriginal and
     * finishAll return to Idle. startDownload refuses to fetch anything in Idle or Finished.
     */
    enum ProxyState {
        PS_Idle,
        PS_InitialRequestPending,
        PS_PlayPending,
        PS_SeekPending,
        PS_Playing,
        PS_Finished
    }

    ProxyState proxyState;
    /**
     * Bytes received since the last seek or player error while remote prebuffering applies. It is
     * volatile because download callbacks add to it while MediaPlayer callbacks reset it on other
     * threads.
     */
    volatile long bytesPlayedSoFar = 0;
    /**
     * Raised by shutdown so that a second shutdown arriving before the first completes returns at
     * once; finishAll lowers it again at its end.
     */
    boolean stopPending;
    int port = 0;
    /**
     * Full document size in bytes. It is -1 until the first remote response header supplies it,
     * and is reset to -1 whenever the cache is discarded for a new URL or a missing cache file.
     */
    long docLength;
    /**
     * Static running count of bytes written into the cache. writeReceivedData compares it with
     * docLength to detect a complete file, startDownloadAndPlay zeroes it for a new URL, and
     * truncateFileAtOffset sets it to the kept length plus one.
     */
    static long fileOffset = 0;
    long writeTime;
    long readTime;
    /**
     * One entry per client GET received by the loopback server. DownloadListener.init creates the
     * vector lazily. examineRequests walks it by index, because entries can be removed between its
     * locked steps.
     */
    Vector<DownloadListener> downloadListeners;
    /**
     * Process-wide statistics shared by every manager: transfers started, transfers currently
     * running and their peak, transfers ended, and bytes read back from the cache for clients.
     */
    static int downloadCount = 0;
    static int activeDownloads = 0;
    static int maxActiveDownloads = 0;
    static int completedDownloads = 0;
    static long totalBytes = 0;
    static boolean downloadComplete = false;
    static long totalBytesRead = 0;
    /**
     * Bytes per millisecond of the first transfer that ended without error after receiving at
     * least 65535 bytes; it stays 0 until such a transfer is measured.
     */
    double firstDownloadRate;
    long lastDownloadStart;
    long firstDataTimeMarker;
    static long firstDownloadTime = 0;
    static long firstByteTime = 0;
    static int activeRequests = 0;
    static int closedRequests = 0;
    int requestCount;
    /**
     * Time of the last remote header or data chunk. onTimer treats a gap of more than 90 seconds
     * here, while the source connection looks down, as a reason to show the timeout dialog.
     */
    long lastDataTime;
    /**
     * Time of the last player request or body chunk sent to the player; requests carrying the
     * initial marker header do not update it.
     */
    long lastRequestTime;
    /**
     * Written by onTimer: true when remote data or a player request arrived within the last 2000
     * ms, false otherwise and whenever the proxy is Idle or Finished.
     */
    boolean stalled;
    /**
     * Download starts and failures counted in the current statistics window; onTimer copies them
     * into the Prev fields and restarts the window every 45 seconds.
     */
    long statsStart;
    int statStartCount;
    int statStartCountPrev;
    int statFailedCount;
    int statFailedCountPrev;
    /**
     * The request the proxy sends to its own loopback URL. It is started with a null listener,
     * which is how onHeaders, onData and onDownloadError tell its callbacks apart from listener
     * downloads.
     */
    DownloadHttpRequest initialRequest;
    long lastInitialRequestTime;
    /**
     * Incremented by each sendInitialRequest. handleInitialFailure stops retrying when a failure
     * arrives while it equals 2.
     */
    int initialAttempts;
    /**
     * Set by onRequest when the loopback server actually received the marked initial request.
     * handleInitialFailure restarts the server only when this stayed false.
     */
    boolean initialFromSelf;
    /**
     * Remote source that every listener download fetches from; startDownloadAndPlay compares it
     * with the new URL to decide whether the cache file can be kept.
     */
    String movieUrl;
    String streamUrl;
    /**
     * Loopback URL handed to the player, built from the server port and localFileName; onTimer
     * rebuilds it after restarting the server on a new port.
     */
    String localFileName;
    String localUrl;
    /**
     * When the user last pressed Resume on the timeout dialog; showTimeoutDialog stays silent for
     * TIMEOUT_DISABLED_PERIOD_MS after it.
     */
    long lastTimeoutDismissed;
    int counterA, counterB;
    int errorCount;
    int lastPosition;
    int lastSeekPosition;
    NetworkStage networkStage;
    long playStartTime;
    long pauseStartTime;
    long bufferStartTime;
    long lastStatPosition;
    long lastStatTime;
    HttpServer httpServer;
    DownloadListener activeListener;
    /**
     * Ends of a doubly linked list of RangeSpec entries kept in ascending start order by
     * reserveRange. Each entry is a reserved byte span of the cache file and how far it has been
     * filled.
     */
    RangeSpec rangeHead, rangeTail;
    /**
     * Number of linked ranges, maintained by the insert, append and remove helpers.
     */
    int rangeCount;
    boolean rangesDirty;
    /**
     * Fires onTimer every DEFAULT_UPDATE_STATUS_INTERVAL. It is created once per session in
     * startDownloadAndPlay and cancelled by finishAll and release.
     */
    Timer statusTimer;

    VideoPlayerActivity videoActivity;

    EnhancedVideoView videoView;
    MediaPlayer mediaPlayer;
    MusicPlaybackService playbackService;
    /**
     * True when a bare MediaPlayer was supplied. Together with a null videoView, it selects the
     * MediaPlayer branches in stop, resume and the timeout pause.
     */
    boolean usingMediaPlayer;

    ViewGroup videoContainer;

    Context context;
    /**
     * The timeout dialog, stored here by AlertActivity. showTimeoutDialog re-shows it, and a fresh
     * remote response header dismisses it.
     */
    AlertDialog dialog;

    String cacheDir;
    String cacheFilePath;
    /**
     * Downloads write into this handle and client responses read from it, both under the manager's
     * monitor, because each does a seek followed by a read or write on the shared file pointer.
     */
    RandomAccessFile cacheFile;
    boolean cacheTruncated;
    /**
     * Caller-supplied cache path from startDownloadAndPlayURL; when null, computeCacheFilePath
     * uses a fixed name in the app's files directory.
     */
    String cacheFileOverride;
    String displayTitle;
    String displaySubtitle;
    String originalUrl;
    boolean autoStart;
    /**
     * Selects an end of -1 instead of 0xffff for the initial self request.
     */
    boolean unlimitedRange;
    boolean playbackPrepared;

    private boolean keepAlive;
    private boolean pausedByUser;
    /**
     * Set once enough bytes have arrived during remote prebuffering; afterwards play and
     * setContentUrl start the view instead of holding it paused.
     */
    private boolean forceStart;
    private boolean viewAttached;

    boolean messageShown;
    boolean errorShown;
    boolean timeoutShown;
    /**
     * Handler for UI work; shutdown clears it, and the timer task cancels itself when it finds it
     * null.
     */
    private Handler uiHandler;
    Date startDate;
    boolean videoListenersSet;
    boolean mediaListenersSet;
    /**
     * While set, handleGetRequest answers 503, onRequest leaves requests unanswered and
     * startDownload refuses to start; onAppActive clears it.
     */
    boolean inactive;
    /**
     * When set, onDownloadEnded skips offering freed cache data to other listeners waiting on a
     * request.
     */
    boolean skipOtherRequests;
    long lastPlayTime;
    boolean appInBackground;
    long pauseTimeA, pauseTimeB;
    /**
     * This manager's key in proxies, passed to AlertActivity as the proxyIdx extra.
     */
    int proxyId;

    final boolean allowMultiRange = true;
    final boolean rangeSupported = true;
    final boolean forceSingleRange = false;
    final int defaultMaxRetries = 2;

    /**
     * The initial request uses the .mov name for video sessions and the .mp3 name for audio;
     * fileCounter makes each name differ from the previous one.
     */
    static String movFileFormat = "ProxyFile_%d.mov";
    static String mp3FileFormat = "ProxyFile_%d.mp3";
    /**
     * Loopback address and port of the local server, followed by the file name; the player fetches
     * the media through it.
     */
    static String localUrlFormat = "http://127.0.0.1:%d/%s";
    /**
     * Marker header put on the initial self request, so that onRequest can tell that request from
     * player requests.
     */
    static String proxyHeaderName = "X-SGSatelliteProxy";
    static String proxyHeaderValue = "Initial";
    /**
     * Static counter that gives each DownloadListener a distinct id for log lines.
     */
    static int nextRequestId = 1;
    static int fileCounter = 0;

    /**
     * Quiet period after the user resumes from the timeout dialog, during which no new timeout
     * dialog appears: 15000 ms, or 15 seconds.
     */
    private static final long TIMEOUT_DISABLED_PERIOD_MS = 15000;
    private static final long DEFAULT_UPDATE_STATUS_INTERVAL = 1000;

    /**
     * Records only the context and cache directory; the server, timer and cache file are created
     * later by startDownloadAndPlay.
     */
    public ProxyManager(Context context) {
        initContext(context);
    }

    /**
     * Orders by start ascending. On equal starts an entry whose flag is false sorts before one
     * whose flag is true, and two entries equal in both compare as 0.
     */
    private Comparator<SortKey> byStart = new Comparator<SortKey>() {
        @Override
        public int compare(SortKey o1, SortKey o2) {
            return o1.start < o2.start ? -1 : (o1.start > o2.start ? 1 : (!o1.flag && o2.flag ? -1 : (o1.flag && !o2.flag ? 1 : 0)));
        }
    };

    /**
     * Orders by end ascending, and ignores start and flag.
     */
    private Comparator<SortKey> byEnd = new Comparator<SortKey>() {
        @Override
        public int compare(SortKey o1, SortKey o2) {
            return o1.end < o2.end ? -1 : (o1.end > o2.end ? 1 : 0);
        }
    };

    /**
     * Reacts to the end of the initial self request, but only while the proxy still waits on it.
     * Code -3 leads to a retry, and after the second attempt to a fallback to the original URL.
     * Code -5, which onDownloadEnded also treats as a finish when no error object is given, leads
     * to playback from the cache. Other codes are ignored here.
     */
    void handleInitialFailure(Object downloadError, int errorCode) {
        if (verbose) {
            log(2, "downloadEndedForInitialRequest %s code %d \n", downloadError, errorCode);
        }
        if (proxyState == ProxyState.PS_InitialRequestPending) {
            if (errorCode == -3) {
                // initialAttempts was incremented when the failing request was sent, so a value of
                // 2 means both tries are used up.
                if (initialAttempts == 2) {
                    if (errorLogging) {
                        log(Integer.MIN_VALUE, "Error: Stop retrying. Play original movie.\n");
                    }
                    fallbackToOriginal();
                    return;
                } else {
                    // The server never saw the marked request, so the loopback server itself is
                    // assumed unreachable and is recreated, possibly on a new port, before the
                    // retry; sendInitialRequest rebuilds localUrl from the new port.
                    if (!initialFromSelf) {
                        if (errorLogging) {
                            log(Integer.MIN_VALUE, "Error: failed to access our own server. Restart it\n");
                        }
                        stopServer();
                        startServer();
                    }
                    requestInitial();
                }

            }
            // The self request ended normally, so playback is started directly, if it was not
            // already started by a remote response header. A cache file that cannot be opened
            // falls back to the remote URL.
            if (errorCode == -5) {
                releaseInitialRequest();
                if (!startPlayback()) {
                    if (infoEnabled) {
                        log(1, "File creation failed: play original movie\n");
                    }
                    fallbackToOriginal();
                }
            }
        }
    }

    /**
     * Cancels the outstanding initial request and drops the reference, so that a later
     * sendInitialRequest starts from a clean slate. Calling it with no request outstanding does
     * nothing.
     */
    void releaseInitialRequest() {
        if (initialRequest != null) {
            initialRequest.cancel(false);
            initialRequest.listener = null;
            initialRequest = null;
        }
    }

    void requestInitial() {
        sendInitialRequest(true);
    }

    /**
     * Primes the pipeline by asking the loopback server for the start of the file, as a player
     * would. That GET creates a listener whose range reservation starts the first remote download,
     * and the resulting response header triggers startPlayback. movie selects the .mov or .mp3
     * file name.
     */
    void sendInitialRequest(boolean movie) {
        if (warnEnabled) {
            log(4, "sendInitialRequest\n");
        }
        releaseInitialRequest();
        proxyState = ProxyState.PS_InitialRequestPending;
        lastInitialRequestTime = System.currentTimeMillis();
        // 0xffff asks for bytes 0 through 65535, so the first 65536 bytes, unless unlimitedRange
        // passes -1 instead.
        long end = unlimitedRange ? -1 : 0xffff;
        // fileCounter is formatted before it is incremented, so the first name uses 0 and the next
        // request uses 1.
        localFileName = String.format(movie ? movFileFormat : mp3FileFormat, fileCounter);
        localUrl = String.format(localUrlFormat, httpServer.getPort(), localFileName);
        fileCounter++;
        initialAttempts++;
        // Cleared before sending; onRequest sets it again if the server receives this request.
        initialFromSelf = false;
        initialRequest = new DownloadHttpRequest();
        initialRequest.start(this, null, localUrl, 0, end, proxyHeaderName, proxyHeaderValue);
    }

    /**
     * Links range directly after `after`, updating the tail when `after` was last. For example,
     * with A followed by C, inserting B after A gives A, B, C, with B.prev being A and C.prev
     * being B.
     */
    void insertAfter(RangeSpec range, RangeSpec after) {
        range.next = after.next;
        if (after.next != null) {
            after.next.prev = range;
        } else {
            rangeTail = range;
        }
        after.next = range;
        range.prev = after;
        ++rangeCount;
    }

    /**
     * Links range directly before `before`, updating the head when `before` was first;
     * reserveRange uses it when a request starts in a gap ahead of an existing range.
     */
    void insertBefore(RangeSpec range, RangeSpec before) {
        range.prev = before.prev;
        if (before.prev != null) {
            before.prev.next = range;
        } else {
            rangeHead = range;
        }
        before.prev = range;
        range.next = before;
        ++rangeCount;
    }

    /**
     * Links at the tail, or as the only element of an empty list; reserveRange uses it when the
     * requested start lies past every existing range.
     */
    void appendRange(RangeSpec newRange) {
        if (rangeTail != null) {
            rangeTail.next = newRange;
        } else {
            rangeHead = newRange;
        }
        newRange.prev = rangeTail;
        rangeTail = newRange;
        ++rangeCount;
    }

    /**
     * Unlinks the range and fixes head or tail at either end. It also clears the owning listener's
     * back pointer, so that listener no longer refers to a range outside the list.
     */
    void removeRange(RangeSpec range) {
        if (range.next != null) {
            range.next.prev = range.prev;
        } else {
            rangeTail = range.prev;
        }
        if (range.prev != null) {
            range.prev.next = range.next;
        } else {
            rangeHead = range.next;
        }
        range.next = null;
        range.prev = null;
        if (range.listener != null) {
            range.listener.range = null;
        }
        --rangeCount;
    }

    /**
     * Discards every reservation and record of downloaded bytes; deleteCacheFile calls it before
     * emptying the file, so the list never claims bytes the file lacks.
     */
    void deleteAllRanges() {
        if (verbose) {
            log(2, "->deleteAllRanges\n");
        }
        while (rangeHead != null) {
            removeRange(rangeHead);
        }
        if (verbose) {
            log(2, "<-deleteAllRanges\n");
        }
        rangeCount = 0;
        rangesDirty = false;
    }

    /**
     * Makes the range list and every client window forget bytes at or past newDocLength. A range
     * that starts beyond it is marked empty, with downloadedEnd set to start - 1, and a range that
     * reaches into it is cut to newDocLength - 1. For example, with newDocLength 3000, a range
     * 1000 to 4999 filled to 3500 keeps bytes only up to 2999.
     */
    void trimRanges(long newDocLength) {
        for (RangeSpec range = rangeHead; range != null; range = range.next) {
            if (range.start > newDocLength) {
                if (verbose) {
                    log(2, "Reset _endDownloaded for range %s \n", range.toString());
                }
                range.downloadedEnd = range.start - 1;
            } else if (range.downloadedEnd >= newDocLength) {
                if (verbose) {
                    log(2, "Reduce _endDownloaded for range %s to %s \n", range.toString(), newDocLength - 1);
                }
                range.downloadedEnd = newDocLength - 1;
            }
        }
        // A window with offset 2500 and 1000 bytes available exceeds 3000, so available becomes
        // 500; an offset at or past 3000 leaves 0.
        for (DownloadListener request : downloadListeners) {
            if (request.window.offset + request.window.available > newDocLength) {
                long bytesAvailable = request.window.offset >= newDocLength ? 0 : newDocLength - request.window.offset;
                if (verbose) {
                    log(2, "#%s: Reset bytesAvailable after offset %s from %s to %s \n", request.requestId, request.window.offset, request.window.available, bytesAvailable);
                }
                request.window.available = bytesAvailable;
            }
        }
    }

    /**
     * Stops whichever player is attached, finishes the video activity and notifies the playback
     * service as if the track had completed. It then drops the view, activity and service
     * references; downloads and the cache file are left to finishAll.
     */
    public void stopPlayback() {
        if (infoEnabled) {
            log(513, "call moviePlayerController stop. Cur playback state: %s \n", videoView != null && videoView.isPlaying());
        }
        if (videoView != null) {
            videoView.stopPlayback();
        } else if (usingMediaPlayer && mediaPlayer != null) {
            mediaPlayer.stop();
            ServiceLocator.get(EventDispatcher.class).dispatch(73);
            ServiceLocator.get(EventDispatcher.class).dispatch(77);
        }
        if (infoEnabled) {
            log(513, "After stop. Cur playback state: %s \n", videoView != null && videoView.isPlaying());
        }

        videoView = null;
        if (videoActivity != null) {
            videoActivity.finish();
        }
        videoActivity = null;
        if (playbackService != null) {
            playbackService.onCompletion(mediaPlayer);
        }
        playbackService = null;
    }

    /**
     * Invalidates every client connection to the loopback server, stamps lastPlayTime and restarts
     * the player on the original URL; examineRequests handles its own locking.
     */
    void closeConnectionsAndPlay() {
        if (infoEnabled) {
            log(1, "closeConnectionsAndInvokePlay\n");
        }
        examineRequests(true, false, false);
        lastPlayTime = System.currentTimeMillis();
        play();
    }

    /**
     * Handles Resume on the timeout dialog. If the source connection is closed while the initial
     * request is pending, attempts are reset and it is sent again. In a playing state, a closed
     * connection restarts playback, while an open one resumes the existing player. In Idle or
     * Finished the player is closed.
     */
    void onResumeClicked() {
        if (infoEnabled) {
            log(1, "Resume button clicked. proxyStatus\n", proxyState);
        }
        boolean connectionClosed = ServiceLocator.get(BusinessManager.class).sourceHelper.isConnectionClosed();
        if (proxyState == ProxyState.PS_InitialRequestPending && connectionClosed) {
            initialAttempts = 0;
            requestInitial();
        } else if (proxyState == ProxyState.PS_PlayPending || proxyState == ProxyState.PS_SeekPending || proxyState == ProxyState.PS_Playing) {
            if (connectionClosed) {
                closeConnectionsAndPlay();
            } else if (videoView != null) {
                videoView.start();
            } else if (usingMediaPlayer && mediaPlayer != null) {
                mediaPlayer.start();
                ServiceLocator.get(EventDispatcher.class).dispatch(73);
                ServiceLocator.get(EventDispatcher.class).dispatch(77);
            }
        } else {
            if (errorLogging) {
                log(Integer.MIN_VALUE, "Error: Resume clicked while proxy is not active. Close it\n");
            }
            stopPlayback();
        }
    }

    /**
     * Pauses the player and asks the user whether to resume or close. The current position is
     * saved first, if positive, so a later play can seek back to it. The dialog is shown once
     * until startDownloadThread clears timeoutShown, and never within 15 seconds of the last
     * Resume press.
     */
    void showTimeoutDialog() {
        if (timeoutShown) {
            return;
        }
        long timeout = System.currentTimeMillis() - lastTimeoutDismissed;

        if (timeout < TIMEOUT_DISABLED_PERIOD_MS) {
            if (infoEnabled) {
                log(513, "Do not show new timeout message because last one was dismissed %s sec ago\n", timeout);
            }
            return;
        }

        if (videoView != null) {
            int currentPosition = videoView.getCurrentPosition();
            if (currentPosition > 0) {
                ServiceLocator.get(AppPreferences.class).setResumePosition(originalUrl, currentPosition);
            }
            videoView.pause();
        } else if (usingMediaPlayer && mediaPlayer != null) {
            mediaPlayer.pause();
            ServiceLocator.get(EventDispatcher.class).dispatch(73);
            ServiceLocator.get(EventDispatcher.class).dispatch(77);
        }

        // The first time, the dialog is built by AlertActivity, since the manager's context may
        // not be an activity; Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity
        // from a non-activity context. Later calls reuse the dialog that AlertActivity stored in
        // the dialog field.
        if (dialog == null) {
            if (infoEnabled) {
                log(513, "call moviePlayerController pause\n");
            }
            timeoutShown = true;

            Intent intent = new Intent(context, AlertActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("proxyIdx", proxyId);
            // dialogIdx 2 selects the timeout dialog in AlertActivity.onCreateDialog, which builds
            // it only when isVideoPlayerRunning is true.
            intent.putExtra("dialogIdx", 2);
            intent.putExtra("isVideoPlayerRunning", videoView != null);
            context.startActivity(intent);

        } else {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * onTimer runs on the Timer thread, so the dialog work is moved to the UI handler.
     */
    void postTimeout() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showTimeoutDialog();
            }
        });
    }

    /**
     * Loopback server entry point for a player GET. When inactive, it answers 503 and reports the
     * request as handled. Otherwise it creates a listener with 10 retries and a 1000 ms retry
     * delay, which registers itself in downloadListeners under this monitor, and lets it parse and
     * possibly answer the request.
     */
    synchronized boolean handleGetRequest(HttpRequest request, HttpResponse response, HttpServer.StreamingResponseEntity pendingRequest) {
        if (inactive) {
            if (verbose) {
                log(2, "didReceiveGetRequest ret false because notActive\n");
            }
            if (verbose) {
                log(2, "Return 503 Service Unavailable\n");
            }
            HttpServer.sendServerNotReady(response);
            return true;
        }

        DownloadListener listener = new DownloadListener();
        listener.init(this, 10, 1000);
        boolean ret = listener.onRequest(request, pendingRequest);
        onUrlChanged("");
        return ret;
    }

    /**
     * Not synchronized, because sendBody takes the manager's monitor for each chunk and does the
     * blocking socket write outside it.
     */
    boolean sendEntity(HttpServer.StreamingResponseEntity pendingRequest, OutputStream ostream) {
        return pendingRequest.source.sendBody(ostream);
    }

    /**
     * True once the listener's window has reached its limit; that check also invalidates the
     * response entity as fully sent.
     */
    synchronized boolean isEntityDone(HttpServer.StreamingResponseEntity pendingRequest) {
        return pendingRequest.source.isBodyComplete();
    }

    /**
     * Server callback when a response entity closes: the listener drops the request and cancels or
     * keeps its download.
     */
    synchronized void closeEntity(HttpServer.StreamingResponseEntity pendingRequest) {
        if (pendingRequest.source != null) {
            pendingRequest.source.release();
        }
    }

    /**
     * Header callback from a download. The initial self request has no listener and only logs;
     * others go to the listener, which may set docLength and start playback.
     */
    synchronized void onHeaders(DownloadHttpRequest request, HttpResponse response) {
        if (request.listener == null) {
            if (verbose) {
                log(2, "Initial didReceiveResponseHeaders\n");
            }
        } else {
            request.listener.onResponseHeaders(response);
        }
    }

    /**
     * Data callback from a download. Bytes of the initial self request are discarded but reported
     * as consumed by returning count; listener data is written into the cache, and -1 is returned
     * on a write error.
     */
    synchronized int onData(DownloadHttpRequest request, byte[] data, int count) {
        if (request.listener == null) {
            if (warnEnabled) {
                log(4, "Initial didReceiveDataForRequest\n");
            }
            return count;
        } else {
            return request.listener.writeReceivedData(request, data, count);
        }
    }

    /**
     * Hands the URL to the playback service as a web stream; without a service it does nothing.
     */
    synchronized void sendToPlaybackService(String url) {
        if (playbackService != null) {
            playbackService.loadWebStream(url);
        }
    }

    /** A 400 answer: the drive refused the request for this url. */
    void handleBadRequest(String url) {
        if (warnEnabled) {
            log(4, "Bad request for %s\n", url);
        }
    }

    /**
     * Failure or end of a download: the initial self request goes to handleInitialFailure, and
     * listener downloads to their retry and cleanup logic.
     */
    synchronized void onDownloadError(DownloadHttpRequest request, Object obj, int errorCode) {
        if (request.listener == null) {
            handleInitialFailure(obj, errorCode);
        } else {
            request.listener.onDownloadEnded(obj, errorCode);
        }
    }

    /**
     * Creates the loopback server, which calls back into this manager, and records the port it
     * reports. Returns false on an IOException; startDownloadAndPlay then plays the original URL
     * directly.
     */
    boolean startServer() {
        try {
            httpServer = new HttpServer(this);
            port = httpServer.getPort();
            return true;
        } catch (IOException e) {
            if (errorLogging) {
                log(Integer.MIN_VALUE, "Error starting server: %s \n", e);
            }
            return false;
        }
    }

    /**
     * Stops and forgets the server, so the next startServer creates a new one.
     */
    public void stopServer() {
        if (httpServer != null) {
            if (verbose) {
                log(2, "Stop server\n");
            }
            httpServer.stop();
            httpServer = null;
        }
    }

    /**
     * The cache file lives in the app's private files directory unless a caller override is given.
     */
    void initContext(Context context) {
        this.context = context;
        cacheDir = context.getFilesDir().getAbsolutePath();
        if (verbose) {
            log(2, "ProxyManager init cache file for storage path: %s", cacheDir);
        }
    }

    /**
     * Tears down the session: the initial request, server, dialog and player references. The cache
     * file is cut back to its contiguous downloaded prefix and closed, and the status timer is
     * stopped.
     */
    public synchronized void release()
    {
        releaseInitialRequest();
        stopServer();
        startDate = null;
        videoView = null;
        dismissDialog();
        videoActivity = null;
        playbackService = null;
        flushCacheFile();
        displayTitle = null;
        displaySubtitle = null;

        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    /**
     * Playback position from the video view, or -1 when no view is attached or the call throws.
     */
    int currentPosition() {
        if (videoView != null) {
            try {
                return videoView.getCurrentPosition();
            } catch (Exception e) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "Exception in moviePlayerController.getCurrentPosition:" + e);
                }
            }

        }
        return -1;
    }

    /**
     * Status tick every second on the Timer thread. It restarts the server when appInBackground is
     * set, gives listeners waiting to retry a chance to do so, rolls the statistics window, and,
     * while playback is in progress, decides whether the stall has lasted long enough to show the
     * timeout dialog.
     */
    void onTimer() {
        // The server is recreated, possibly on a new port, so localUrl has to be rebuilt from the
        // new port.
        if (appInBackground) {
            if (infoEnabled) {
                log(1, "timer app state %s \n", appInBackground);
            }
            if (infoEnabled) {
                log(1, "**** Timer after entered background\n");
            }
            appInBackground = false;
            stopServer();
            startServer();
            localUrl = String.format(localUrlFormat, httpServer.getPort(), localFileName);
        }
        // Without closing or cancelling anything, this lets listeners whose retry delay has passed
        // try again.
        examineRequests(false, false, true);
        synchronized (this) {
            long currentTime = System.currentTimeMillis();
            // A window older than 45 seconds becomes the previous window. If more than 90 seconds
            // passed, the old counts are considered stale and the previous counts are zeroed
            // instead.
            if (statsStart > 0 && currentTime - statsStart > 45000) {
                if (verbose) {
                    log(2, "TimeoutStat: Time diff %s Start count %s Failed count %s \n", currentTime - statsStart, statStartCount, statFailedCount);
                }
                if (statsStart > 0 && currentTime - statsStart > 90000) {
                    statStartCountPrev = 0;
                    statFailedCountPrev = 0;
                } else {
                    statStartCountPrev = statStartCount;
                    statFailedCountPrev = statFailedCount;
                }
                statsStart = currentTime;
                statStartCount = 0;
                statFailedCount = 0;
            }
            if (proxyState != ProxyState.PS_Idle && proxyState != ProxyState.PS_Finished) {
                stalled = false;
                // Either a remote data chunk or a player request within the last 2000 ms sets the
                // flag.
                if (currentTime - lastDataTime < 2000) {
                    stalled = true;
                }
                if (currentTime - lastRequestTime < 2000) {
                    stalled = true;
                }
                RangeSpec downloadRange = rangeHead;
                // The whole document is downloaded in a single range
                boolean hasSingleRange = downloadRange != null && downloadRange.next == null && downloadRange.end == docLength - 1
                        && downloadRange.downloadedEnd == downloadRange.end;
                // The dialog needs all of the following: an active proxy; a file not yet fully
                // downloaded as one range; some data received at some point; no data for more than
                // 90 seconds; and a connection state of unreachable server, no server or lost
                // network, or a source helper that reports no server. For example, with the last
                // data 95 seconds ago and the server unreachable, the dialog is posted.
                if (!inactive && !hasSingleRange && lastDataTime > 0 && currentTime - lastDataTime > 90000
                        && (ServiceLocator.get(BusinessManager.class).connectionStateMachine.getConnectionState() == ConnectionState.SERVER_UNREACHABLE
                        || ServiceLocator.get(BusinessManager.class).connectionStateMachine.getConnectionState() == ConnectionState.NO_SERVER_CONNECTED
                        || ServiceLocator.get(BusinessManager.class).connectionStateMachine.getConnectionState() == ConnectionState.NETWORK_CONNECTION_LOST
                        || !ServiceLocator.get(BusinessManager.class).sourceHelper.isServerConnected())) {
                    if (verbose) {
                        log(2, "statDownloadStartCount %s prev %s statDownloadFailedCount %s prev %s \n",
                                statStartCount, statStartCountPrev, statFailedCount, statFailedCountPrev);
                    }
                    postTimeout();
                }

                // Records the position, -1 without a view, and the time of this tick.
                lastStatPosition = currentPosition();
                lastStatTime = currentTime;
            }  else
                stalled = false;
        }
    }

    /**
     * Restarts the view on originalUrl, the remote address, and seeks to the saved resume position
     * on the view's thread. For remote access or transcoding with the prebuffer preference, and
     * before forceStart is set, the view is held paused with its controls hidden. A service-only
     * session replays the track through the service.
     */
    void play() {
        if (infoEnabled) {
            log(513, "Call play. isPreparedToPlay=%s \n", videoView != null && videoView.isPlaying());
        }
        if (videoView != null) {
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoPath(originalUrl);
                    videoView.seekTo(ServiceLocator.get(AppPreferences.class).getResumePosition(originalUrl));
                }
            });
            boolean ActionController = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteAccess();
            boolean remoteTranscoding = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteTranscoding();
            if ((ActionController || remoteTranscoding) && !forceStart && ServiceLocator.get(AppPreferences.class).isRemoteVideoPrebuffer()) {
                videoView.pause();
                videoActivity.getCustomMediaController().hide();
            } else {
                videoView.start();
            }
        } else if (playbackService != null) {
            playbackService.playTrack(originalUrl);
        }
    }

    /**
     * Gives up on the proxy. The state is set to Idle first, so no new downloads start. finishAll
     * runs on its own thread, because closing connections and flushing the file can block. The
     * player is then pointed at movieUrl on the UI handler.
     */
    void fallbackToOriginal() {
        proxyState = ProxyState.PS_Idle;
        new Thread(new Runnable() {
            @Override
            public void run() {
                finishAll();
            }
        }).start();
        postSetVideo(movieUrl);
    }

    /**
     * Runnable that applies a content URL on the UI handler, so setContentUrl is never entered
     * directly from download or timer threads.
     */
    class UrlPoster implements Runnable {
        String url;
        public UrlPoster(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            setContentUrl(url);
        }
    }

    void postSetVideo(String url) {
        UrlPoster urlPoster = new UrlPoster(url);
        uiHandler.post(urlPoster);
    }

    /**
     * Points the player at url. With a video view, the work runs on the activity's UI thread:
     * MediaPlayer listeners are re-registered if a player is known, the path is set, the saved
     * position is restored when it is non-zero, and the view is paused or started as in play.
     * Without a view, the playback service plays the URL.
     */
    void setContentUrl(final String url) {
        if (infoEnabled) {
            log(257, "call moviePlayer setContentURL:%s\n", url);
        }
        counterA = 0;
        counterB = 0;

        if (videoView != null) {
            videoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.setOnCompletionListener(ProxyManager.this);
                        mediaPlayer.setOnErrorListener(ProxyManager.this);
                        mediaPlayer.setOnPreparedListener(ProxyManager.this);
                        mediaPlayer.setOnSeekCompleteListener(ProxyManager.this);
                        mediaPlayer.setOnVideoSizeChangedListener(ProxyManager.this);
                    }
                    videoView.setVideoPath(url);
                    videoView.requestFocus();
                    int resumePosition = ServiceLocator.get(AppPreferences.class).getResumePosition(originalUrl);
                    if (resumePosition != 0) {
                        videoView.seekTo(resumePosition);
                    }
                    if (pausedByUser) {
                        if (infoEnabled) {
                            log(257, "->moviePlayerController.pause\n");
                        }
                        videoView.pause();
                        if (infoEnabled) {
                            log(257, "<-moviePlayerController.pause\n");
                        }
                    } else {
                        boolean ActionController = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteAccess();
                        boolean remoteTranscoding = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteTranscoding();
                        if ((ActionController || remoteTranscoding) && !forceStart && ServiceLocator.get(AppPreferences.class).isRemoteVideoPrebuffer()) {
                            videoView.pause();
                            videoActivity.getCustomMediaController().hide();
                        } else {
                            if (infoEnabled) {
                                log(257, "->moviePlayerController.start\n");
                            }
                            videoView.start();
                            if (infoEnabled) {
                                log(257, "<-moviePlayerController.start\n");
                            }
                        }
                    }
                }
            });
        } else if (playbackService != null) {
            playbackService.playTrack(url);
        }
    }

    /**
     * Moves to PlayPending, sizes the cache file to docLength and sends the player to the loopback
     * URL. Callbacks are registered on the view or MediaPlayer only once per flag, and
     * removeListeners clears the flags again. Returns false without touching the player when the
     * file cannot be opened.
     */
    boolean startPlayback() {
        proxyState = ProxyState.PS_PlayPending;
        if (!openCacheFile(docLength)) {
            return false;
        }
        playbackPrepared = false;
        if (videoView != null) {
            if (!videoListenersSet) {
                videoListenersSet = true;
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
                videoView.setOnPreparedListener(this);
            }
        } else if (usingMediaPlayer && mediaPlayer != null) {
            if (!mediaListenersSet) {
                mediaListenersSet = true;
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
            }
        }

        startDate = new Date();
        postSetVideo(localUrl);
        return true;
    }

    /**
     * Drops all range bookkeeping, then empties, closes and deletes the cache file. An IOException
     * midway is only logged, so the file may survive while the ranges are already gone.
     */
    void deleteCacheFile() {
        deleteAllRanges();
        try {
            if (cacheFile != null) {
                if (infoEnabled) {
                    log(1, "setLength(0) file %s FD %s \n", cacheFile, cacheFile.getFD());
                }
                cacheFile.setLength(0);
                if (infoEnabled) {
                    log(1, "Close file %s fd %s \n", cacheFile, cacheFile.getFD());
                }
                cacheFile.close();
                cacheFile = null;
            }
            if (cacheFilePath != null) {
                if (infoEnabled) {
                    log(1, "Delete file %s\n", cacheFilePath);
                }

                // A local File named like the field shadows it here; the field was already closed
                // and nulled above.
                File cacheFile = new File(cacheFilePath);
                cacheFile.delete();

                if (infoEnabled) {
                    log(1, "Deleted file %s\n", cacheFilePath);
                }
            }
        } catch (IOException e) {
            if (errorLogging) {
                log(Integer.MIN_VALUE, "Error: Exception while deleting file %s\n", e);
            }
        }
    }

    /**
     * Closes the handle without deleting the file. It nulls the field even when close throws, so a
     * later openCacheFile opens a fresh handle.
     */
    void closeCacheFile() {
        if (cacheFile != null) {
            try {
                if (infoEnabled) {
                    log(1, "Close file fd %s count %s \n", cacheFile.getFD().toString(), cacheFile.length());
                }
                cacheFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (infoEnabled) {
                log(1, "Close file returned\n");
            }
            cacheFile = null;
        }
    }

    /**
     * Chooses cacheFileOverride when given, otherwise CachedMovieFile.mov inside cacheDir.
     */
    void computeCacheFilePath()  {
        if (cacheFileOverride != null) {
            cacheFilePath = cacheFileOverride;
        } else {
            cacheFilePath = cacheDir + File.separatorChar + "CachedMovieFile.mov";
        }
    }

    /**
     * Keeps only the bytes downloaded without a gap from offset 0, so a reopened file never claims
     * data it lacks. The loop follows ranges while each starts at or before the current end. For
     * example, ranges 0 to 999 filled to 999, 1000 to 4999 filled to 2999, and 8000 onward give
     * truncateAt 1000, then 3000, and stop at 8000. A list whose first range starts after 0 gives
     * 0 and empties the file.
     */
    void truncateFileAtOffset() {
        if (cacheFile != null) {
            // Truncate at end of data actually downloaded into contiguous range
            long truncateAt = 0;
            for (RangeSpec range = rangeHead; range != null && range.start <= truncateAt; range = range.next) {
                if (range.downloadedEnd >= range.start) {
                    truncateAt = range.downloadedEnd + 1;
                }
            }
            // Ranges and client windows are cut to the same length before the file shrinks, so no
            // reader is later sent bytes that were removed.
            trimRanges(truncateAt);

            try {
                if (infoEnabled) {
                    log(1, "truncateFileAtOffset %s (contiguous range) file %s fd %s count %s \n", truncateAt, cacheFile, cacheFile.getFD().toString(), cacheFile.length());
                }
                cacheFile.setLength(truncateAt >= 0 ? truncateAt : 0);
            } catch (Exception e) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "Exception in this._fileHandle.setLength(...) %s", e);
                }
            }
            fileOffset = truncateAt + 1;
            cacheTruncated = true;
            if (infoEnabled) {
                log(1, "truncateFileAtOffset ended\n");
            }
        }
    }

    /**
     * Used at session end; the truncated file and the trimmed ranges stay consistent, so a later
     * openCacheFile can reuse them.
     */
    void flushCacheFile() {
        if (cacheFile != null) {
            truncateFileAtOffset();
            closeCacheFile();
        }
    }

    /**
     * An existing file at the path is deleted before opening when no range holds data from it. The file
     * is then sized to docLength, so writes at any offset fit. An unknown length (-1) gives 0. On
     * failure the file is deleted and false returned.
     */
    boolean openCacheFile(long size) {
        // The path is recomputed on each call, so a changed override takes effect the next time
        // the file is opened.
        computeCacheFilePath();
        if (cacheFile == null) {
            try {
                File currentFile = new File(cacheFilePath);
                // Leftover bytes from an earlier session are trusted only while ranges still
                // describe them; with an empty list the old file is removed.
                if (currentFile.exists() && rangeHead == null) {
                    currentFile.delete();
                }
                cacheFile = new RandomAccessFile(cacheFilePath, "rw");
                cacheTruncated = false;
            } catch (FileNotFoundException e) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "Error: cannot open file %s %s \n", cacheFilePath, e);
                }
                deleteCacheFile();
                return false;
            }
            if (infoEnabled) {
                log(1, "Opened file %s \n", cacheFilePath);
            }
        }

        // Runs for a new and for an already open handle alike, so reopening after a flush grows
        // the file back to docLength.
        try {
            if (infoEnabled) {
                log(1, "setLength(%s) file %s FD %s\n", size, cacheFile, cacheFile.getFD());
            }
            cacheFile.setLength(size >= 0 ? size : 0);
        } catch (IOException e) {
            if (errorLogging) {
                log(Integer.MIN_VALUE, "Error: failed to set file length %s: %s\n", size, e);
            }
            deleteCacheFile();
            return false;
        }
        return true;
    }

    /**
     * Clears per-session timing, counters and statistics before a new download. It also zeroes the
     * static activeRequests count shared by every manager.
     */
    void resetState() {
        proxyState = ProxyState.PS_Idle;
        bytesPlayedSoFar = 0;
        lastTimeoutDismissed = 0;
        lastInitialRequestTime = 0;
        requestCount = 0;
        activeRequests = 0;
        firstDownloadRate = 0;
        lastDownloadStart = 0;
        lastDataTime = 0;
        firstDataTimeMarker = 0;
        lastRequestTime = 0;
        stalled = false;
        statsStart = 0;
        statStartCount = 0;
        statStartCountPrev = 0;
        statFailedCount = 0;
        statFailedCountPrev = 0;
        errorCount = 0;
        lastPosition = -1;
        lastSeekPosition = -1;
        networkStage = NetworkStage.NT_None;
        playStartTime = 0;
        pauseStartTime = 0;
        bufferStartTime = 0;
        lastStatPosition = 0;
        lastStatTime = 0;
    }

    /**
     * Cancels the timer but keeps the reference; exceptions from cancel are only logged.
     */
    public void cancelStatusTimer() {
        if (statusTimer != null) {
            try {
                statusTimer.cancel();
            }catch (Exception e) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "Exception in updateStatusTimer.cancel", e, new Object[0]);
                }
            }
        }
    }

    /**
     * Session body, run on a worker thread. It resets state, makes sure the server runs, and
     * starts the status timer once. The cache is discarded when the URL differs or no file is
     * open, the listener list is cleared, and the initial self request is sent. If the server
     * cannot start, the player gets url directly and nothing is downloaded.
     */
    void startDownloadAndPlay(String url, boolean playWhenReady) {
        resetState();

        if (httpServer == null) {
            if (!startServer()) {
                postSetVideo(url);
                return;
            }
        }
        if (statusTimer == null) {
            statusTimer = new Timer();
            // First tick after 1000 ms, then every 1000 ms. The task cancels itself once shutdown
            // has cleared the handler or no view and no service remain.
            statusTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (uiHandler != null && (videoView != null || playbackService != null)) {
                        onTimer();
                    } else {
                        cancel();
                    }
                }
            }, DEFAULT_UPDATE_STATUS_INTERVAL, DEFAULT_UPDATE_STATUS_INTERVAL);
        }
        computeCacheFilePath();
        // An open cache file for the same URL is kept with its ranges and docLength. A new URL, or
        // a cache closed by finishAll, starts from an empty file with an unknown length and a
        // cleared resume position.
        if (movieUrl == null || !url.equals(movieUrl) || cacheFile == null) {
            if (infoEnabled) {
                log(1, "Movie URL changed. Delete cache file (if any)\n");
            }
            movieUrl = url;
            ServiceLocator.get(AppPreferences.class).clearResumePosition(url);
            deleteCacheFile();
            docLength = -1;
            fileOffset = 0;
        }
        if (infoEnabled) {
            log(1, "Start downloading and playing %s \n", movieUrl);
        }
        if (downloadListeners != null) {
            downloadListeners.removeAllElements();
        }
        streamUrl = movieUrl;
        initialAttempts = 0;
        // A session with a video view uses the .mov file name, otherwise the .mp3 one.
        sendInitialRequest(videoView != null);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setPaused(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    /**
     * Public entry point. Shuts down any previous session of this manager, registers a new
     * proxyId, and stores the URL, cache override, player objects and handler. The rest is started
     * from the handler, so this method returns without doing network or file work.
     */
    public synchronized void startDownloadAndPlayURL(String url, boolean unlimitedRange, String cacheFileName, VideoPlayerActivity videoActivity, EnhancedVideoView videoView,
                          MediaPlayer mediaPlayer, MusicPlaybackService playbackService, Handler handler, ViewGroup videoContainer, final boolean playWhenReady) {
        shutdown();

        // Class lock, because nextProxyId and proxies are static and shared with other managers
        // and with AlertActivity lookups.
        synchronized(ProxyManager.class) {
            proxies.put(new Integer(nextProxyId), this);
            proxyId = nextProxyId;
            nextProxyId++;
        }

        viewAttached = false;
        originalUrl = url;
        this.autoStart = playWhenReady;
        this.unlimitedRange = unlimitedRange;
        cacheFileOverride = cacheFileName;
        this.videoActivity = videoActivity;
        this.videoView = videoView;
        this.mediaPlayer = mediaPlayer;
        this.playbackService = playbackService;
        usingMediaPlayer = mediaPlayer != null;
        uiHandler = handler;
        this.videoContainer = videoContainer;

        if (infoEnabled) {
            log(513, "startDownloadAndPlayURL moviePlayerViewController", 0);
        }
        if (infoEnabled) {
            log(513, "startDownloadAndPlayURL");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                startDownloadThread(playWhenReady);
            }
        });
    }

    /**
     * Resets the dialog flags so a new session can show its timeout dialog again, then runs
     * startDownloadAndPlay on a new thread, keeping server start, file deletion and network setup
     * off the handler's thread.
     */
    public synchronized void startDownloadThread(final boolean playWhenReady) {
        stopPending = false;
        messageShown = false;
        errorShown = false;
        timeoutShown = false;
        pauseTimeA = 0;
        pauseTimeB = 0;
        if (videoActivity != null && (ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteAccess()
                || ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteTranscoding()))
        {
            ServiceLocator.get(AppPreferences.class).isRemoteVideoPrebuffer();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                startDownloadAndPlay(originalUrl, playWhenReady);
            }
        }).start();
    }

    /**
     * Stops everything the session started: the initial request, all client connections and
     * downloads, the view listeners, the cache file (truncated to its contiguous prefix) and the
     * timer. It leaves the proxy Idle. examineRequests runs before the monitor is taken, because
     * it locks and unlocks per step.
     */
    void finishAll() {
        if (infoEnabled) {
            log(1, "**** stopDownloadAndPlay **** \n");
        }
        localFileName = null;
        releaseInitialRequest();
        examineRequests(true, true, false);

        synchronized (this) {
            if (videoView != null) {
                removeListeners();
            }
            flushCacheFile();
            if (statusTimer != null) {
                statusTimer.cancel();
                statusTimer = null;
            }
            proxyState = ProxyState.PS_Idle;
            stopPending = false;
        }
    }

    /**
     * Idempotent teardown. The stopPending check makes a repeated or concurrent call return early.
     * After finishAll, player and handler references are dropped, which also makes the timer task
     * cancel itself, and the registry entry is removed.
     */
    public void shutdown() {
        synchronized (this) {
            if (stopPending) {
                if (infoEnabled) {
                    log(513, "stopPending\n");
                }
                return;
            }
            stopPending = true;
            dismissDialog();
        }
        finishAll();
        synchronized (this) {
            videoView = null;
            videoActivity = null;
            mediaPlayer = null;
            playbackService = null;
            uiHandler = null;
        }
        synchronized(ProxyManager.class) {
            // Removes the entry only if it still maps to this object.
            if (proxies.get(proxyId) == this) {
                proxies.remove(proxyId);
            }
        }
    }

    /**
     * A user pause keeps the view's state. Any other pause stops the view's playback, and play or
     * setContentUrl must set a path again to resume.
     */
    public void pauseVideo() {
        if (videoView != null) {
            if (infoEnabled) {
                log(257, "moviePlayerController pause\n");
            }
            if (pausedByUser) {
                videoView.pause();
            } else {
                videoView.stopPlayback();
            }
        }
    }

    public void onStart() {
    }

    void onUrlChanged(String msg) {
    }

    /**
     * Called when the app or a new view becomes active again. In a playing state without an open
     * cache file, it reopens the file and points the player at the loopback server, or falls back
     * to the remote URL if the file cannot be created. With the file still open, it only points
     * the player at the loopback server again.
     */
    void onAppActive() {
        if (infoEnabled) {
            log(1, "onApplicationDidBecomeActiveOnThread\n");
        }
        inactive = false;
        if (cacheFile == null && (proxyState == ProxyState.PS_PlayPending || proxyState == ProxyState.PS_SeekPending || proxyState == ProxyState.PS_Playing)) {
            if (infoEnabled) {
                log(1, "reopen file\n");
            }
            if (!openCacheFile(docLength)) {
                if (infoEnabled) {
                    log(1, "File creation failed: play original movie\n");
                }
                fallbackToOriginal();
            } else {
                postSetVideo(String.format("http://127.0.0.1:%d/ProxyFile.mov", httpServer.getPort()));
            }
        } else if (cacheFile != null) {
            postSetVideo(String.format("http://127.0.0.1:%d/ProxyFile.mov", httpServer.getPort()));
        }
    }

    /**
     * Used after the view is recreated, so a running session continues on the new view.
     */
    public void attachVideoView(EnhancedVideoView videoView) {
        this.videoView = videoView;
        viewAttached = true;
        onAppActive();
    }

    /**
     * Unregisters all callbacks and clears both flags, so startPlayback registers them again for
     * the next session.
     */
    void removeListeners() {
        if (videoListenersSet) {
            videoListenersSet = false;
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
        }
        if (mediaListenersSet) {
            mediaListenersSet = false;
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
        }
    }

    /**
     * The cleanup (closing connections, cancelling downloads, deleting the cache) runs on a new
     * thread, so it does not block the thread delivering the callback; the activity and the
     * service are notified right away.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        if (infoEnabled) {
            log(1, "MediaPlayer:onCompletion");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                onPlaybackCompleted();
            }
        }).start();
        if (videoActivity != null) {
            videoActivity.onCompletion(player);
        }
        if (playbackService != null) {
            playbackService.onCompletion(player);
        }
    }

    /**
     * Resets the prebuffer byte count and lets the activity, or else the service, decide.
     * Returning false with neither present makes Android's MediaPlayer go on to call the
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (infoEnabled) {
            log(1, "MediaPlayer:onError %s %s", what == 100 ? "server died" : "Unknown", extra);
        }
        bytesPlayedSoFar = 0;
        if (videoActivity != null) {
            return videoActivity.onError(player, what, extra);
        }
        if (playbackService != null) {
            return playbackService.onError(player, what, extra);
        }
        return false;
    }

    /**
     * A VideoView hides its MediaPlayer, so the first prepared callback adopts the player it
     * delivers and registers every listener on it; afterwards seek and size events arrive here
     * too.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        if (infoEnabled) {
            log(1, "MediaPlayer:onPrepared");
        }
        if (!mediaListenersSet) {
            mediaListenersSet = true;
            this.mediaPlayer = player;
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnErrorListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnVideoSizeChangedListener(this);
        }
        if (videoActivity != null) {
            videoActivity.onPrepared(this.mediaPlayer);
        }
    }

    /**
     * Restarts the prebuffer count, so after a seek the view waits for fresh bytes before being
     * force-started.
     */
    @Override
    public void onSeekComplete(MediaPlayer player) {
        if (infoEnabled) {
            log(1, "MediaPlayer:onSeekComplete");
        }
        bytesPlayedSoFar = 0;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        if (infoEnabled) {
            log(1, "MediaPlayer:onVideoSizeChanged %s %s", width, height);
        }
    }

    /**
     * Cancels every running download but leaves client connections and the cache file untouched,
     * so playback can continue from cached data.
     */
    public void closeAllDownloadsKeepFileOpenOnWifiOff() {
        if (infoEnabled) {
            log(1, "closeAllDownloadsAnKeepFileOpenOnWifiOff\n");
        }
        examineRequests(false, true, true);
    }

    /**
     * Walks all listeners by index. The monitor is taken afresh for each step, because invalidate
     * and cancelDownload run outside it and may remove entries. When the vector is shorter than
     * the size seen at the start of the step, the index is decremented so the same slot is
     * examined again. closeConnections invalidates client responses, and cancelDownloads stops
     * remote transfers. A listener is removed once it has no client request and no transfer
     * starting or running.
     */
    void examineRequests(boolean closeConnections, boolean cancelDownloads, boolean keepFileOpen)
    {
        if (verbose) {
            log(2, "->Examine all requests \n", closeConnections, cancelDownloads);
        }
        long stat = System.currentTimeMillis();
        // The loop has no end test; it returns when the index runs past the list or the list is
        // null.
        for (int i = 0; ; i++) {
            InvalidationCause invalidationCause = InvalidationCause.RCC_Unknown;
            int listSize = 0;
            DownloadListener downloadListener = null;
            HttpServer.StreamingResponseEntity responseEntity = null;
            boolean force = false;
            synchronized (this) {
                if (downloadListeners != null) {
                    listSize = downloadListeners.size();
                    if (i < listSize) {
                        downloadListener = downloadListeners.elementAt(i);
                        if (verbose && (logFlags & 2) != 0 && verbose) {
                            log(
                                    2,
                                    "Stat #%d: bytesReceived: %d time since R: %d bytesSent: %d time since S: %d PendingReq: %s hasSpaceAvailable:%d Socket: %x \n",
                                    new Object[] {
                                            downloadListener.requestId,
                                            downloadListener.bytesReceived,
                                            downloadListener.bytesReceived != 0L ? stat - downloadListener.lastReceiveTime : -1L,
                                            downloadListener.bytesSent,
                                            downloadListener.bytesSent != 0L ? stat - downloadListener.lastSendTime : -1L,
                                            downloadListener.pendingRequest != null ? "Yes" : "No",
                                            0,
                                            0
                                    }
                            );
                        }
                        // Wait 1 sec before every retry
                        if (!cancelDownloads && downloadListener.retryPending && stat - downloadListener.lastRetryTime > 1000L) {
                            if (verbose)
                                log(2, "#%s: retry time\n", Integer.valueOf(downloadListener.requestId));
                            downloadListener.tryFinishFromCache();
                        }
                        // Only the response entity is remembered here; invalidating it may call
                        // back into the listener, so it happens after the monitor is released.
                        if (downloadListener.pendingRequest != null && closeConnections) {
                            responseEntity = downloadListener.pendingRequest;
                            invalidationCause = InvalidationCause.RCC_CloseAllConnections;
                            force = true;
                        }
                    }
                }
            }
            if (downloadListener == null) {
                if (verbose)
                    log(2, "<-Examine all requests\n", Integer.valueOf(0));
                return;
            }
            if (force) {
                if (verbose) {
                    log(
                            2,
                            invalidationCause == InvalidationCause.RCC_CloseStalledConnections ? "#%s Warning: force close stalled request\n" : "#%s Warning: force close request\n",
                            Integer.valueOf(downloadListener.requestId)
                    );
                }
                responseEntity.invalidate(invalidationCause, true);
            }
            DownloadListener current;
            synchronized (this) {
                // Entries vanished while the monitor was released, so the same index now holds a
                // different listener and must be processed again.
                if (downloadListeners.size() < listSize) {
                    --i;
                    continue;
                }
                current = downloadListeners.elementAt(i);
                // A listener still serving a client is neither cancelled nor removed.
                if (current.pendingRequest != null) {
                    continue;
                }
            }
            if (cancelDownloads) {
                current.cancelDownload();
            }
            synchronized (this) {
                if (downloadListeners.size() < listSize) {
                    --i;
                } else if (current.downloadState != DownloadState.DRS_Starting && current.downloadState != DownloadState.DRS_Working) {
                    if (warnEnabled) {
                        log(4, "#%d: ->removeObject: %d\n", current.requestId, current.hashCode(), 0L, 0L, 0L, 0L);
                    }
                    int requestId = current.requestId;
                    downloadListeners.remove(current);
                    if (warnEnabled) {
                        log(4, "#%d: <-removeObject: %d\n", requestId, current.hashCode(), 0L, 0L, 0L, 0L);
                    }
                    if (downloadListeners.size() < listSize) {
                        --i;
                    }
                }
            }
        }
    }

    /**
     * Marks the session Finished when it was playing, closes all connections, cancels all
     * downloads and deletes the cache file, so the next start of the same URL downloads again.
     */
    void onPlaybackCompleted() {
        if (proxyState == ProxyState.PS_Playing || proxyState == ProxyState.PS_SeekPending) {
            proxyState = ProxyState.PS_Finished;
        }
        examineRequests(true, true, false);
        videoView = null;
        if (infoEnabled) {
            log(1, "ln %s \n", " ");
        }
        deleteCacheFile();
    }

    /**
     * Dismisses the timeout dialog if visible but keeps the reference for re-showing.
     */
    void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Activity that hosts the proxy dialogs, so they can be shown from a non-activity context. It
     * reads the proxy id, the dialog number and whether a video player runs, then shows the dialog
     * through Android's managed dialog mechanism.
     */
    public static class AlertActivity extends Activity {

        /**
         * The most recently created instance.
         */
        private static AlertActivity current;

        int proxyIndex;
        boolean videoRunning;

        AlertDialog confirmDialog;
        AlertDialog timeoutDialog;

        @Override
        public void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            current = this;
            Bundle b = getIntent().getExtras();
            // The manager is located by id through ProxyManager.getProxy, because the activity
            // receives only intent extras.
            proxyIndex = (Integer) b.get("proxyIdx");
            int dialogIdx = (Integer)b.get("dialogIdx");
            videoRunning = b.getBoolean("isVideoPlayerRunning");
            showDialog(dialogIdx);
        }

        /**
         * Dialog 1 asks whether to use the proxy: Yes starts the download session for the stored
         * URL, No plays the original URL. Dialog 2 is the timeout dialog, built only when a video
         * player runs; otherwise null is returned.
         */
        @Override
        protected Dialog onCreateDialog(int id) {
            Dialog dialog = null;
            switch (id) {
                case 1:
                    confirmDialog = new AlertDialog.Builder(this).create();
                    confirmDialog.setTitle("Proxy Manager");
                    confirmDialog.setMessage("Use download and play proxy?");
                    confirmDialog.setButton("Yes", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On Yes, startDownloadAndPlay runs directly on this click thread
                            // rather than through startDownloadThread.
                            ProxyManager proxy = ProxyManager.getProxy(proxyIndex);
                            proxy.startDownloadAndPlay(proxy.originalUrl, proxy.autoStart);
                            finish();
                        }
                    });
                    confirmDialog.setButton2("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProxyManager proxy = ProxyManager.getProxy(proxyIndex);
                            proxy.postSetVideo(proxy.originalUrl);
                            finish();
                        }
                    });
                    dialog = confirmDialog;
                    break;
                case 2:
                    if (videoRunning) {
                        final ProxyManager proxy = ProxyManager.getProxy(proxyIndex);
                        timeoutDialog = new AlertDialog.Builder(this).create();
                        // Stored in the manager, so showTimeoutDialog can re-show it and a new
                        // remote response header can dismiss it.
                        proxy.dialog = timeoutDialog;
                        timeoutDialog.setTitle(R.string.connection_failed);
                        timeoutDialog.setMessage(proxy.context.getString(R.string.download_and_play_timeout_message));
                        timeoutDialog.setButton(
                                proxy.context.getString(R.string.resume),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProxyManager proxy = ProxyManager.getProxy(proxyIndex);
                                        if ( proxy != null ) {
                                            // Recording the time starts the 15-second quiet period
                                            // of showTimeoutDialog.
                                            proxy.lastTimeoutDismissed = System.currentTimeMillis();
                                            proxy.onResumeClicked();
                                        }
                                        proxy.dialog = null;
                                        finish();
                                    }
                                });
                        timeoutDialog.setButton2(
                                proxy.context.getString(R.string.close_player),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ProxyManager proxy = ProxyManager.getProxy(proxyIndex);
                                        if ( proxy != null) {
                                            // Closing stops and releases the player; the download
                                            // session itself is not ended here.
                                            proxy.stopPlayback();
                                        }
                                        proxy.dialog = null;
                                        finish();
                                    }
                                });
                        dialog = timeoutDialog;
                    }
                    break;
            }
            return dialog;
        }
    }

    /**
     * Sort record with a start, an end and a flag, ordered by the byStart and byEnd comparators.
     */
    public class SortKey {
        long start;
        long end;
        boolean flag;
    }

    /**
     * One reserved span of the cache file, from start to end inclusive. The spans in the list are
     * ordered by start, and reserveRange only creates new spans in free byte positions.
     */
    static class RangeSpec {
        RangeSpec prev;
        RangeSpec next;
        long start;
        long end;
        /**
         * Last byte actually written; start - 1 means nothing written yet. Bytes start through
         * downloadedEnd are readable from the cache file.
         */
        long downloadedEnd;
        /**
         * Listener whose transfer fills this range; finishRange or removeRange sets it to null
         * once the transfer is over.
         */
        DownloadListener listener;

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Lifecycle of a client GET: Idle after init, Pending once parsed, SendingHeader and then
     * SendingBody when answered with 200 or 206, Done for other statuses or after release.
     */
    enum RequestState {
        URS_Idle,
        URS_Pending,
        URS_SendingHeader,
        URS_SendingBody,
        URS_Done
    }

    /**
     * Lifecycle of a listener's remote transfer. CancelPending becomes Canceled when the end
     * callback arrives. Any end that is neither a finish nor a requested cancel becomes Error, and
     * tryFinishFromCache may retry it.
     */
    enum DownloadState {
        DRS_Idle,
        DRS_Starting,
        DRS_Working,
        DRS_CancelPending,
        DRS_Canceled,
        DRS_Finished,
        DRS_WriteError,
        DRS_Error
    }

    enum NetworkStage {
        NT_None,
        NT_Prepared,
        NT_Playing,
        NT_Paused,
        NT_Playable,
        NT_Stalled
    }

    /**
     * What a client response may read next: bytes from offset up to offset + available are in the
     * cache, and limit is the exclusive end of the requested range, rangeEnd + 1.
     */
    class ByteWindow {
        long offset; // Offset of next value to read
        long limit;  // End of the range to send
        long available; // Additional bytes available for consumption
        long consumed;  // Number of bytes read overall
    }

    /**
     * Pairs one GET from the player with at most one remote transfer. It parses the requested
     * range, reserves the bytes that are not cached yet and fetches them. It answers the client
     * once the first requested byte is cached, and streams the body from the cache file as the
     * window grows. Its methods are called under the manager's monitor, except where sendBody
     * releases it to write to the socket.
     */
    class DownloadListener {

        /**
         * The manager whose range list, file and statistics are used; init sets it again.
         */
        ProxyManager m_owner = ProxyManager.this;
        ByteWindow window = new ByteWindow();

        int requestId;
        RequestState requestState;
        /**
         * Server entity used to answer the client; null once released or when no client request
         * exists.
         */
        HttpServer.StreamingResponseEntity pendingRequest;
        /**
         * Whether the client sent a Range header, which decides between 206 and 200 in
         * finishPendingRequest.
         */
        boolean hasRange;
        /**
         * Requested inclusive byte span. An open end is Long.MAX_VALUE until docLength is known,
         * and is then replaced with docLength - 1.
         */
        long rangeStart, rangeEnd;
        int statusCode;
        int sentFlag;
        int seq;
        long requestTime;
        /**
         * True for the manager's own initial request; such requests and their sent chunks do not
         * update lastRequestTime.
         */
        boolean fromInitialHeader;
        long contentLength;
        long lastDataTime;
        /**
         * Whether this listener was added to activeRequests, so release subtracts it exactly once.
         */
        boolean counted;
        long requestStart;
        long lastReceiveTime;
        DownloadHttpRequest downloadHttp;
        DownloadState downloadState;
        long connectionTime;
        double lastRate;
        long bytesSent;
        int sendCount;
        long lastSendTime;
        /**
         * Cache file offset where the next received chunk is written; it advances by each chunk's
         * length.
         */
        long writeOffset;
        long downloadStart;
        long downloadEnd;
        /**
         * Last byte of the range named in the response's Content-Range, not the document size,
         * which is contentLength; 0 when the response had no Content-Range.
         */
        long totalLength;
        boolean downloadStarted;
        boolean firstResponse;
        /**
         * Set after a failed transfer while retries remain. examineRequests and tryFinishFromCache
         * retry once retryDelay has passed.
         */
        boolean retryPending;
        int retryCount;
        int maxRetries;
        long lastRetryTime;
        long retryDelay;
        boolean rangeResponse;
        long responseRangeStart;
        long bytesInWindow;
        long bytesReceived;
        double bytesPerSec;
        long lastOffset;
        /**
         * The range this listener is filling; null when none is reserved or after finishRange has
         * handed it back.
         */
        RangeSpec range;
        /**
         * Makes onDownloadEnded call finishRange only once per transfer.
         */
        boolean finalized;

        /**
         * Assigns a new request id, records the retry limit and delay, and adds itself to the
         * manager's list, creating the vector on first use. Remote access and transcoding sessions
         * start the vector with room for 4 entries, others with 10; a Vector grows beyond that as
         * needed.
         */
        void init(ProxyManager p, int retries, long delay) {
            requestId = nextRequestId++;
            m_owner = p;
            maxRetries = retries;
            retryDelay = delay;
            if (downloadListeners == null) {
                boolean ActionController = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteAccess();
                boolean remoteTranscoding = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteTranscoding();
                int initialSize = ActionController || remoteTranscoding ? 4 : 10;
                downloadListeners = new Vector<DownloadListener>(initialSize);
            }
            downloadListeners.add(this);
            downloadState = DownloadState.DRS_Idle;
            requestState = RequestState.URS_Idle;
            lastRate = 0;
        }

        /**
         * Removes this listener from the manager's list without touching its transfer or range.
         */
        void removeFromList() {
            if (warnEnabled)
                log(4, "#%d: _downloadRequests remove:  \n", Integer.valueOf(requestId));
            downloadListeners.remove(this);
        }

        void detach() {
            removeFromList();
        }

        /**
         * Walks the range list for the first range that overlaps start to end. It returns the last
         * contiguous byte already cached from start, or -1 when none is. With append, it also
         * reserves the first missing span and starts a download for it. For example, with 0 to 999
         * fully cached and a request for 500 to 5000, the walk skips past 999, appends 1000 to
         * 5000, starts fetching it and returns 999.
         */
        long reserveRange(long start, long end, boolean append) {
            // Returns the last contiguous byte already downloaded, or -1
            long lastByte = -1;
            long startNew = start;
            long endNew = end;
            boolean fragmented;
            RangeSpec pos = m_owner.rangeHead;
            while (true) {
                if (pos != null) {
                    // The range ends before the requested start, so it cannot overlap.
                    if (startNew > pos.end) {
                        pos = pos.next;
                        continue;
                    }
                    // When endNew lies before pos.start the request sits wholly in the gap before
                    // pos, and the code below inserts a new range ahead of it.
                    if (endNew >= pos.start) {
                        // The request starts in the gap before pos; only the gap part is reserved,
                        // ending right before pos.
                        if (startNew < pos.start) {
                            endNew = pos.start - 1;
                            fragmented = false;
                            break;
                        }
                        // Every requested byte is already in the cache.
                        if (endNew <= pos.downloadedEnd) {
                            return endNew;
                        }
                        lastByte = pos.downloadedEnd;
                        // pos is still being filled; without append, the caller learns only how
                        // far the data reaches.
                        if (pos.downloadedEnd < pos.end) {
                            if (!append) {
                                return lastByte;
                            }
                            // The requested start lies inside bytes already written by the running
                            // transfer, so no second transfer is started.
                            if (startNew <= pos.downloadedEnd) {
                                // There is overlap.. Return the data found
                                if (verbose) {
                                    log(2, "#%d: Do not start new download for range %d-%d because data at %d is currently being downloaded by by connection1 #%d\n", Integer.valueOf(requestId), start, endNew == Long.MAX_VALUE ? -1 : endNew, pos.downloadedEnd, pos.listener != null ? pos.listener.requestId : -1);
                                }
                                return lastByte;
                            }
                            // The start lies less than 1 MiB (1048576 bytes) past the current
                            // download point, which the running transfer will reach soon. For
                            // example, with downloadedEnd 100000 and a start at 600000, nothing
                            // new starts.
                            if (startNew < pos.downloadedEnd + 1048576L) {
                                // Download in progress will hit it soon. Return data found
                                if (endNew < pos.end) {
                                    if (verbose) {
                                        log(2, "#%d: Do not start new download for range %d-%d because it is close to data at %d currently being downloaded by by connection2 #%d\n", Integer.valueOf(requestId), start, endNew == Long.MAX_VALUE ? -1 : endNew, pos.downloadedEnd, pos.listener != null ? pos.listener.requestId : -1);
                                    }
                                    return lastByte;
                                }
                                if (verbose) {
                                    log(2, "#%d: Do not start new download for range %d-%d because it is close to data at %d currently being downloaded by by connection3 #%d\n", Integer.valueOf(requestId), start, endNew == Long.MAX_VALUE ? -1 : endNew, pos.downloadedEnd, pos.listener != null ? pos.listener.requestId : -1);
                                }
                                return lastByte;
                            }
                            // Beyond that distance the unfilled tail of pos is split off. The new
                            // range ends at pos.end, or at most right before the next range when
                            // the request reaches past pos. For example, with pos 0 to 9999999
                            // filled to 100000, a request for 5000000 to 9999999 reserves 5000000
                            // to 9999999.
                            if (endNew > pos.end) {
                                if (pos.next != null && endNew >= pos.next.start) {
                                    endNew = pos.next.start - 1;
                                }
                            } else {
                                endNew = pos.end;
                            }
                            fragmented = true;
                            break;
                        }
                        // pos is fully downloaded; the search continues from the byte after it.
                        startNew = pos.end + 1;
                        pos = pos.next;
                        continue;
                    }
                }
                // No overlapping range was found, either because the list ended or because the
                // request lies before pos; pos tells whether to insert before it or append.
                fragmented = false;
                break;
            }
            // New ranges start empty, with downloadedEnd one before start, and are owned by this
            // listener until finishRange.
            if (append) {
                RangeSpec newRange = new RangeSpec();
                newRange.start = startNew;
                newRange.end = endNew;
                newRange.downloadedEnd = startNew - 1;
                newRange.listener = this;
                range = newRange;
                if (fragmented) {
                    // Split the range being downloaded and give its tail to this connection
                    if (verbose) {
                        log(2, "#%d: Split range %d-%d-%d into 2: %d-%d-%d (for connection %d) and %d-%d-%d (for connection %d)\n", Integer.valueOf(requestId), pos.start, pos.downloadedEnd, pos.end, pos.start, pos.downloadedEnd, newRange.downloadedEnd, pos.listener.requestId, newRange.start, newRange.downloadedEnd, newRange.end, newRange.listener.requestId);
                    }
                    // The running transfer's range now ends right before the split point. In the
                    // example above, pos becomes 0 to 4999999, and its transfer stops there
                    // through extendRange.
                    pos.end = newRange.downloadedEnd;
                    insertAfter(newRange, pos);
                } else if (pos != null) {
                    if (verbose) {
                        log(2, "#%d: Insert range %d-%d (for connection %d) before %d-%d (for connection %d)\n", Integer.valueOf(requestId), startNew, endNew, Integer.valueOf(requestId), pos.start, pos.end, pos.listener != null ? pos.listener.requestId : -1);
                    }
                    insertBefore(newRange, pos);
                } else {
                    if (verbose) {
                        log(2, "#%d: Append range %d-%d\n", Integer.valueOf(requestId), startNew, endNew);
                    }
                    m_owner.appendRange(newRange);
                }
                // If the download cannot start (proxy idle, finished or inactive), finishRange
                // removes the empty reservation again.
                if (!startDownload(startNew, startNew, endNew)) {
                    finishRange();
                }
            }
            return lastByte;
        }

        /**
         * Records that the bytes from start to end are now in the cache. Waiting clients whose
         * first byte arrived are answered, and streaming clients get a larger window. This
         * listener's range may be widened toward the next range. Returns true only when the range
         * now touches a following range, so the caller can stop the transfer.
         */
        boolean extendRange(long start, long end) {
            for (DownloadListener request : downloadListeners) {
                if (request.pendingRequest == null) {
                    continue;
                }
                // A client still waiting whose first byte falls inside the new bytes is answered
                // now; finishPendingRequest moves it to SendingBody, so the block below can widen
                // its window in the same pass.
                if (request.requestState == RequestState.URS_Pending && request.rangeStart >= start && request.rangeStart <= end) {
                    if (verbose) {
                        log(2, "#%s New data %s-%s satisfies a pending request #%s %s - %s \n", Integer.valueOf(requestId), start, end, request.requestId, request.rangeStart, request.rangeEnd);
                    }
                    request.finishPendingRequest(-200);
                }

                // If input stream is waiting on data, extend the range
                if (request.requestState == RequestState.URS_SendingBody) {
                    // The window's current end is where the client would read next. For example,
                    // with offset 1000, 500 available and new bytes 1500 to 5595, rangeBegin is
                    // 1500. rangeEnd becomes 5596, is carried over following ranges that continue
                    // without a gap and hold data, is capped at limit, and available becomes
                    // rangeEnd minus offset.
                    long rangeBegin = request.window.offset + request.window.available;
                    if (rangeBegin >= start && rangeBegin <= end) {
                        long rangeEnd = end + 1;
                        RangeSpec pos = range;
                        if (pos != null) {
                            while (true) {
                                pos = pos.next;
                                if (pos == null || rangeEnd < pos.start || pos.downloadedEnd < pos.start) {
                                    break;
                                }
                                rangeEnd = pos.downloadedEnd + 1;
                            }
                        }
                        if (rangeEnd > request.window.limit) {
                            rangeEnd = request.window.limit;
                        }
                        if (warnEnabled) {
                            log(4, "#%s: Expand input stream up to offset %s (max offset: %s)\n", request.requestId, rangeEnd, request.window.limit, 0L, 0L, 0L);
                        }
                        request.window.available = rangeEnd - request.window.offset;
                        request.cancelPending();
                    }
                }
            }
            // The range object is dereferenced directly, so a listener receiving data must still
            // own its range.
            RangeSpec curRange = range;
            curRange.downloadedEnd = end;
            if (warnEnabled) {
                log(4, "#%d: Updated range end %d-%d-%d\n", requestId, curRange.start, curRange.downloadedEnd, curRange.end, 0L, 0L);
            }

            if (curRange.downloadedEnd < curRange.end) {
                return false;
            }
            // The response does not reach past this range, so there is nothing to widen; this
            // includes responses without a Content-Range, where totalLength is 0.
            if (totalLength <= curRange.end) {
                // The response range ends here
                return false;
            }
            // Example: range 1000 to 1999 filled to 1999, response ending at 9999, and next range
            // starting at 5000; the end grows to 4999 and the transfer continues. When 4999 is
            // reached, the next range is adjacent and true is returned.
            if (curRange.next != null && curRange.end + 1 == curRange.next.start) {
                // Reached the next range: nothing more to download
                return true;
            }
            // Range was consumed entirely. Expand it to capture data ahead of it
            curRange.end = curRange.next != null ? curRange.next.start - 1 : totalLength;
            if (warnEnabled) {
                log(4, "#%d: Expand range to %d-%d and continue downloading\n", requestId, curRange.start, curRange.end, 0L, 0L, 0L);
            }
            return false;
        }

        /**
         * Hands the range back when the transfer ends, merging it with neighbours whose bytes
         * continue without a gap. An empty range is removed. A partly filled range gives up its
         * unfilled tail, and its filled part joins a previous range that runs into it. A full
         * range absorbs a full next range and a gap-free previous range. Every range left in the
         * list has a null listener afterwards.
         */
        void finishRange() {
            RangeSpec curRange = range;
            if (curRange.downloadedEnd < curRange.start) {
                if (warnEnabled) {
                    log(4, "#%d: Delete range %d-%d-%d because nothing was downloaded\n", requestId, curRange.start, curRange.downloadedEnd, curRange.end, 0L, 0L);
                }
                m_owner.removeRange(curRange);
                return;
            }
            RangeSpec prev = null;
            // The previous range counts only if its downloaded bytes reach right up to this
            // range's start.
            if (curRange.prev != null && curRange.prev.downloadedEnd + 1 == curRange.start) {
                prev = curRange.prev;
            }
            // Example: prev 0 to 999 filled to 999, and this range 1000 to 1999 filled to 1499.
            // prev becomes 0 to 1499, and bytes 1500 to 1999 are no longer reserved.
            if (curRange.downloadedEnd < curRange.end) {
                if (prev != null) {
                    // Merge the downloaded part into the previous range and drop the unused rest
                    long startNew = prev.start;
                    long endNew = curRange.downloadedEnd;
                    long downloadedEndNew = curRange.downloadedEnd;

                    if (verbose) {
                        log(2, "#%d: Merge and truncate ranges %d-%d-%d and %d-%d-%d into %d-%d-%d\n", Integer.valueOf(requestId), prev.start, prev.downloadedEnd, prev.end, curRange.start, curRange.downloadedEnd, curRange.end, startNew, downloadedEndNew, endNew);
                    }
                    prev.downloadedEnd = downloadedEndNew;
                    prev.end = endNew;
                    m_owner.removeRange(curRange);
                } else {
                    if (verbose) {
                        log(2, "#%d: Truncate range %d-%d-%d into %d-%d-%d\n", Integer.valueOf(requestId), curRange.start, curRange.downloadedEnd, curRange.end, curRange.start, curRange.downloadedEnd, curRange.downloadedEnd);
                    }
                    curRange.end = curRange.downloadedEnd;
                    if (curRange.listener != null) {
                        curRange.listener.range = null;
                    }
                    curRange.listener = null;
                }
                return;
            }
            RangeSpec nextRange;
            // The next range must both start right after this one and be fully downloaded to be
            // absorbed.
            if (curRange.next != null && curRange.end + 1 == curRange.next.start && curRange.next.downloadedEnd == curRange.next.end) {
                //Merge with next range
                nextRange = curRange.next;
                // This range survives as the merged one, covering prev.start to next.end, while
                // prev and next are unlinked.
                if (prev != null) {
                    // Merge curRange and its neighbors into a single range
                    long startNew = prev.start;
                    long endNew = nextRange.end;
                    long downloadedEndNew = nextRange.downloadedEnd;
                    if (verbose) {
                        log(2, "#%d: Merge 3 ranges %d-%d-%d, %d-%d-%d, %d-%d-%d into %d-%d-%d\n", Integer.valueOf(requestId), prev.start, prev.downloadedEnd, prev.end, curRange.start, curRange.downloadedEnd, curRange.end, nextRange.start, nextRange.downloadedEnd, nextRange.end, startNew, downloadedEndNew, endNew);
                    }
                    curRange.start = startNew;
                    curRange.end = endNew;
                    curRange.downloadedEnd = downloadedEndNew;
                    if (curRange.listener != null) {
                        curRange.listener.range = null;
                    }
                    curRange.listener = null;
                    m_owner.removeRange(prev);
                    m_owner.removeRange(nextRange);
                } else {
                    // Merge curRange with next
                    long startNew = curRange.start;
                    long endNew = nextRange.end;
                    long downloadedEndNew = nextRange.downloadedEnd;
                    if (verbose) {
                        log(2, "#%d: Merge 2 ranges %d-%d-%d, %d-%d-%d into %d-%d-%d\n", Integer.valueOf(requestId), curRange.start, curRange.downloadedEnd, curRange.end, nextRange.start, nextRange.downloadedEnd, nextRange.end, startNew, downloadedEndNew, endNew);
                    }
                    curRange.start = startNew;
                    curRange.end = endNew;
                    curRange.downloadedEnd = downloadedEndNew;
                    if (curRange.listener != null) {
                        curRange.listener.range = null;
                    }
                    curRange.listener = null;
                    m_owner.removeRange(nextRange);
                }
            } else if (prev != null) {
                // Merge prev and curRange
                long startNew = prev.start;
                long endNew = curRange.end;
                long downloadedEndNew = curRange.downloadedEnd;
                if (verbose) {
                    log(2, "#%d: Merge 2 ranges %d-%d-%d, %d-%d-%d into %d-%d-%d\n", Integer.valueOf(requestId), prev.start, prev.downloadedEnd, prev.end, curRange.start, curRange.downloadedEnd, curRange.end, startNew, downloadedEndNew, endNew);
                }
                curRange.start = startNew;
                curRange.end = endNew;
                curRange.downloadedEnd = downloadedEndNew;
                if (curRange.listener != null) {
                    curRange.listener.range = null;
                }
                curRange.listener = null;
                m_owner.removeRange(prev);
            } else {
                if (curRange.listener != null) {
                    curRange.listener.range = null;
                }
                curRange.listener = null;
            }
        }

        /**
         * Sends the response header and prepares the body of a waiting client request. -200 means
         * success and becomes 206 for a ranged request or 200 otherwise; any other code is sent as
         * given. Ignored, with a log, when there is no request or the header was already sent.
         * Counters are reset before sending.
         */
        void finishPendingRequest(int statusCode) {
            if (pendingRequest == null) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "#%d:Error: no pending request to finish\n", Integer.valueOf(requestId));
                }
                return;
            }
            if (requestState != RequestState.URS_Pending) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "#%d:Error: response header was already sent\n", Integer.valueOf(requestId));
                }
                return;
            }

            // -200 means success: answer with a partial or full response
            if (statusCode == -200) {
                statusCode = hasRange ? 206 : 200;
            }
            requestState = RequestState.URS_SendingHeader;
            this.statusCode = statusCode;
            this.sentFlag = 0;
            this.seq = 0;
            bytesSent = 0;
            sendCount = 0;
            bytesReceived = 0;
            if (verbose) {
                log(2, "#%d:Finish pending request with range: %d-%d\n", Integer.valueOf(requestId), rangeStart, rangeEnd);
            }

            sendResponseHeader();
            prepareBody();
        }

        /**
         * Copies up to length bytes from the cache file at window.offset into target. The count is
         * limited by the bytes available and by the distance to limit; for example, 4096 requested
         * with 500 available gives 500. Returns 0 when nothing may be read or on an IO error, and
         * otherwise the count read, advancing offset and consumed. A negative read result is only
         * logged.
         */
        int readChunk(byte[] target, int length) {
            int count;
            count = length;
            if (count > window.available) {
                count = (int)window.available;
            }
            if (window.offset + count > window.limit) {
                count = (int)(window.limit - window.offset);
            }

            if (count == 0) {
                return 0;
            }
            try {
                if (window.offset >= 0) {
                    cacheFile.seek(window.offset);
                }
            } catch (IOException e) {
                if (verbose)
                    log(2, "Error: IO exception trying to seek at %d\n", Long.valueOf(window.offset));
                return 0;
            }

            int nread;
            long startTime = System.currentTimeMillis();
            try {
                if (warnEnabled)
                    log(4, "#%d: read\n", requestId, 0L, 0L, 0L, 0L, 0L);
                nread = cacheFile.read(target, 0, count);
                if (warnEnabled)
                    log(4, "#%d: read from offset %d ret %d bytes\n", requestId, window.offset, nread, 0L, 0L, 0L);
            } catch (IOException e) {
                if (verbose)
                    log(2, "Error: IO exception trying to read %d bytes at offset %d\n", Integer.valueOf(count), Long.valueOf(window.offset));
                return 0;
            }
            readTime += System.currentTimeMillis() - startTime;
            if (nread > 0) {
                window.available -= nread;
                window.offset += nread;
                window.consumed += nread;
                totalBytesRead += nread;
            }
            if (nread < 0) {
                if (errorLogging)
                    log(Integer.MIN_VALUE, "Error: read returned %d\n", Integer.valueOf(nread));
            }
            return nread;
        }

        /**
         * Status 200 covers the whole document. Status 206 covers rangeStart to rangeEnd, with an
         * open end resolved to docLength - 1; for example, 1000 to 1999 announces 1000 bytes.
         * Anything else is sent as 500 with no body. It always returns 0.
         */
        int sendResponseHeader() {
            long length;
            if (statusCode == 200) {
                rangeEnd = m_owner.docLength - 1;
                length = m_owner.docLength;
                pendingRequest.prepare(200, length, false, 0, 0, 0);
            } else if (statusCode == 206) {
                if (rangeEnd == Long.MAX_VALUE) {
                    rangeEnd = m_owner.docLength - 1;
                }
                length = rangeEnd + 1 - rangeStart;
                pendingRequest.prepare(206, length, true, rangeStart, rangeEnd, m_owner.docLength);
            } else {
                pendingRequest.prepare(500, 0, false, 0, 0, 0);
            }
            return 0;
        }

        /**
         * Stamps the send time and adds count to bytesSent. The player's last-request time is
         * refreshed unless this is the initial self request, so onTimer sees the player as active.
         */
        void onBytesSent(byte[] data, int count) {
            lastSendTime = System.currentTimeMillis();
            lastDataTime = lastSendTime;
            if (!fromInitialHeader) {
                m_owner.lastRequestTime = lastDataTime;
            }
            bytesSent += count;
        }

        /**
         * Sets the window for a 200 or 206 response: offset at rangeStart, limit at rangeEnd + 1,
         * and available up to the last byte already cached. For example, with rangeStart 1000 and
         * data cached to 1499, 500 bytes are available. Other statuses finish the request without
         * a body.
         */
        void prepareBody() {
            if (statusCode != 200 && statusCode != 206) {
                this.requestState = RequestState.URS_Done;
            } else {
                this.window.offset = this.rangeStart;
                this.window.limit = this.rangeEnd + 1;
                long rangeEndNew = reserveRange(this.rangeStart, this.rangeEnd, false);
                if (rangeEndNew < this.rangeStart) {
                    this.window.available = 0;
                } else {
                    this.window.available = rangeEndNew + 1 - this.rangeStart;
                }
                this.window.consumed = 0;
                this.requestState = RequestState.URS_SendingBody;
            }
        }

        /**
         * Streams cached bytes to the client in 4096-byte chunks. It returns false when it runs
         * out of cached data before the limit, so it must be called again once more bytes are in
         * the window. It returns true when the body is complete, and also after any read or write
         * failure, in which case the stream has been closed.
         */
        boolean sendBody(OutputStream ostream) {
            byte[] buf = new byte[4096];
            int nread = -1;
            Exception error;
            while (true) {
                try {
                    // Only the cache read and the statistics run under the monitor; the socket
                    // write below runs without it, so a slow client does not block downloads
                    // writing to the cache.
                    synchronized (m_owner) {
                        // The previous chunk is counted as sent only after its write succeeded, at
                        // the start of the next round.
                        if (nread > 0) {
                            onBytesSent(buf, nread);
                        }
                        nread = readChunk(buf, buf.length);
                        if (nread > 0) {
                            pendingRequest.setCancelled(true);
                        } else {
                            pendingRequest.setCancelled(false);
                        }
                    }
                } catch (Exception e) {
                    error = e;
                    break;
                }
                // No bytes were ready: either the whole range has been sent, and isBodyComplete
                // invalidates the entity, or the caller must wait for extendRange to widen the
                // window.
                if (nread <= 0) {
                    try {
                        synchronized (m_owner) {
                            if (!isBodyComplete()) {
                                return false;
                            }
                            if (verbose)
                                log(2, "#%s:sendDataBody: Entire response sent", Integer.valueOf(requestId));
                            return true;
                        }
                    } catch (Exception e) {
                        error = e;
                    }
                    break;
                }
                try {
                    if (warnEnabled)
                        log(4, "#%d: ->ostream.write size %d\n", requestId, nread, 0L, 0L, 0L, 0L);
                    ostream.write(buf, 0, nread);
                    if (warnEnabled)
                        log(4, "#%d: <-ostream.write size %d\n", requestId, nread, 0L, 0L, 0L, 0L);
                } catch (Exception e) {
                    // A failed write means the client went away; the stream is closed and the
                    // entity reported done.
                    try {
                        ostream.flush();
                        ostream.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    if (errorLogging)
                        log(Integer.MIN_VALUE, "#%d: Error: ostream.write threw exception %s\n", Integer.valueOf(requestId), e);
                    return true;
                }
            }
            if (errorLogging)
                log(Integer.MIN_VALUE, "#%d: Error: sendDataBody threw exception %s\n", Integer.valueOf(requestId), error);
            try {
                ostream.flush();
                ostream.close();

            } catch (IOException e2) {
                e2.printStackTrace();
            }
            return true;
        }

        /**
         * Marks the client entity cancelled; called after extendRange widens the window.
         */
        void cancelPending() {
            if (pendingRequest == null) {
                if (errorLogging) {
                    log(Integer.MIN_VALUE, "#%d: Error: pendingRequest == null\n", Integer.valueOf(requestId));
                }
                return;
            }
            pendingRequest.setCancelled(true);
        }

        /**
         * Starts fetching start to end from movieUrl for this listener, writing from
         * fileWriteOffset. It refuses, returning false, when the proxy is idle, finished or
         * inactive. A transfer already running on this listener is cancelled before the request
         * object is started again. Statistics and the transfer's response fields are reset for the
         * new transfer.
         */
        boolean startDownload(long fileWriteOffset, long start, long end) {
            String url = movieUrl;
            if (m_owner.proxyState != ProxyState.PS_Idle && m_owner.proxyState != ProxyState.PS_Finished) {
                if (m_owner.inactive) {
                    if (verbose) {
                        log(2, "Do not start download because notActive\n");
                    }
                    return false;
                }

                if (verbose) {
                    log(2, "#%d:Download %s range %d-%d\n", Integer.valueOf(requestId), url, start, end);
                }

                if (downloadHttp != null && downloadHttp.isRunning()) {
                    downloadState = DownloadState.DRS_CancelPending;
                    downloadHttp.cancel(false);
                    if (errorLogging) {
                        log(Integer.MIN_VALUE, "ERROR: Do not start download because already downloading\n");
                    }
                }

                if (downloadHttp == null) {
                    downloadHttp = new DownloadHttpRequest();
                }
                downloadHttp.start(m_owner, this, url, start, end, null, null);
                downloadState = DownloadState.DRS_Starting;
                finalized = false;
                rangeResponse = false;
                lastOffset = -1;
                contentLength = -1;
                totalLength = -1;
                responseRangeStart = -1;
                requestStart = System.currentTimeMillis();
                m_owner.lastDownloadStart = requestStart;
                m_owner.statStartCount++;
                retryPending = false;
                lastRetryTime = 0;
                writeOffset = fileWriteOffset;
                // The first transfer of the process stamps the first-byte and first-download
                // times.
                if (downloadCount == 0) {
                    firstByteTime = System.currentTimeMillis();
                    firstDownloadTime = firstByteTime;
                }
                downloadCount++;
                activeDownloads++;
                if (maxActiveDownloads < activeDownloads) {
                    maxActiveDownloads = activeDownloads;
                }
                downloadStarted = true;
                m_owner.onUrlChanged(downloadCount == 0 ? String.format("Started downloading %s", url): "");
                downloadState = DownloadState.DRS_Working;
                downloadStart = start;
                downloadEnd = end;
                return true;
            }
            if (verbose) {
                log(2, "Do not start download because movie play finished\n");
            }
            return false;
        }

        /**
         * Only a starting or running transfer is cancelled. The end callback later turns
         * CancelPending into Canceled, which onDownloadEnded does not count as a failure.
         */
        void cancelDownload() {
            if (this.downloadState == DownloadState.DRS_Starting || this.downloadState == DownloadState.DRS_Working) {
                if (verbose)
                    log(2, "#%d: cancel download\n", Integer.valueOf(requestId));
                this.downloadState = DownloadState.DRS_CancelPending;
                this.downloadHttp.cancel(false);
            }
        }

        /**
         * Handles the remote response header. It notes data arrival, dismisses a visible timeout
         * dialog, parses the size headers, sets docLength the first time, and while the initial
         * request is pending starts playback. Finally it answers this listener's waiting client.
         */
        void onResponseHeaders(HttpResponse response) {
            boolean rangeResponse = false;
            long responseRangeStart = 0;
            long totalLength = 0;
            long contentLength = 0;
            String line;
            Header range;
            ProxyManager.this.lastDataTime = System.currentTimeMillis();
            if(!firstResponse) {
                m_owner.firstDataTimeMarker = m_owner.lastDataTime;
            }
            if (ProxyManager.this.dialog != null && ProxyManager.this.dialog.isShowing()) {
                dismissDialog();
            }
            // Content-Range "bytes 1000-1999/5000" gives responseRangeStart 1000, totalLength 1999
            // and contentLength 5000. A header that fails to parse leaves all three at 0 and
            // rangeResponse false.
            if ((range=response.getFirstHeader("Content-Range")) != null) {
                line = range.getValue();
                if (verbose)
                    log(2, "#%d: Content-Range: %s\n", Integer.valueOf(requestId), line);
                try
                {
                    Scanner scan;
                    scan = new Scanner(line);
                    scan.skip("bytes\\s*");
                    scan.useDelimiter("-");
                    responseRangeStart = scan.nextLong();
                    scan.skip("-");
                    scan.useDelimiter("/");
                    totalLength = scan.nextLong();
                    scan.skip("/");
                    contentLength = scan.nextLong();
                    rangeResponse = true;
                }
                catch (Exception e) {
                    if (verbose)
                        log(2, "#%d: Error: failed to parse Content-Range header: %s: %s\n", Integer.valueOf(requestId), range, e);
                }
            } else if ((range=response.getFirstHeader("Content-Length")) == null) {
                if (verbose)
                    log(2, "#%d: Cannot find neither range nor content-length", Integer.valueOf(requestId));
            } else {
                line = range.getValue();
                try
                {
                    contentLength = Long.parseLong(line);
                }
                catch (Exception e) {
                        if (verbose)
                            log(2, "#%d: Error: failed to parse Content-Length header: %s: %s\n", Integer.valueOf(requestId), line, e);
                }
            }
            this.rangeResponse = rangeResponse;
            this.responseRangeStart = responseRangeStart;
            this.totalLength = totalLength;
            this.contentLength = contentLength;
            lastOffset = -1;
            if (verbose)
                log(2, "#%d: didReceiveResponseWithRange %d-%d Range length:%d Content Length: %d connection time: %d %s\n", Integer.valueOf(requestId), responseRangeStart, totalLength, totalLength + 1 - responseRangeStart, contentLength, ProxyManager.this.lastDataTime - requestStart, new Date());
            // The first response defines the document size. A later mismatch is only logged and
            // docLength is kept. A response with neither header gives contentLength 0.
            if (m_owner.docLength == -1) {
                m_owner.docLength = contentLength;
            } else if (m_owner.docLength != contentLength && errorLogging) {
                log(Integer.MIN_VALUE, "Error: new doc length: %d, but old: %d\n", contentLength, m_owner.docLength);
            }
            // The first remote header is the signal that data flows, so the player is pointed at
            // the loopback server now; if the cache file cannot be opened, the proxy falls back to
            // the remote URL.
            if (proxyState == ProxyState.PS_InitialRequestPending) {
                m_owner.proxyState = ProxyState.PS_PlayPending;
                if (!m_owner.startPlayback()) {
                    if (infoEnabled) {
                        log(1, "File creation failed: play original movie\n");
                    }
                    m_owner.fallbackToOriginal();
                    return;
                }
            }

            bytesReceived = 0;
            bytesInWindow = 0;
            bytesPerSec = 0;
            connectionTime = ProxyManager.this.lastDataTime;
            if (requestState == RequestState.URS_Pending && !downloadComplete) {
                finishPendingRequest(-200);
            }
        }

        /**
         * Writes a received chunk into the cache file at writeOffset and updates the counters. For
         * example, 4096 bytes at writeOffset 1000 cover 1000 to 5095. It may force-start a
         * prebuffered video, hands the finished file to the playback service, and lets extendRange
         * widen client windows. It returns length, or -1 after a file write error, which also
         * cancels the transfer.
         */
        int writeReceivedData(DownloadHttpRequest request, byte[] data, int length) {
            long lastOffset1 = writeOffset + length - 1;
            long currentTime = System.currentTimeMillis();
            long intervalMs = currentTime - ProxyManager.this.lastDataTime;
            ProxyManager.this.lastDataTime = currentTime;
            if (warnEnabled) {
                log(4, "#%s:didReceiveData %s to offsets %s - %s time since prev: %s bytes/sec: %s \n", requestId, (long) length, writeOffset, lastOffset1, intervalMs, intervalMs > 0 ? length * 1000 / intervalMs : 0L);
            }
            long fileWriteOffset = writeOffset;
            try {
                // With a negative offset no seek happens, so the chunk goes to the current file
                // pointer, and writeOffset restarts from 0 before advancing.
                if (fileWriteOffset >= 0) {
                    cacheFile.seek(writeOffset);
                } else {
                    writeOffset = 0;
                }
                long stat = System.currentTimeMillis();
                cacheFile.write(data, 0, length);
                writeOffset += length;

                long nowTime = System.currentTimeMillis();
                writeTime += nowTime - stat;
            } catch (IOException e) {
                if (errorLogging)
                    log(Integer.MIN_VALUE, "Error: File write error %s\n", e);
                downloadState = DownloadState.DRS_WriteError;
                downloadHttp.cancel(false);
                return -1;
            }
            fileOffset += length;
            bytesReceived += length;
            bytesInWindow += length;
            lastReceiveTime = System.currentTimeMillis();
            lastOffset = lastOffset1;
            boolean ActionController = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteAccess();
            boolean remoteTranscoding = ServiceLocator.get(BusinessManager.class).sourceHelper.isRemoteTranscoding();
            // Remote prebuffering holds a video paused until enough bytes arrived. The threshold
            // is 60 times docLength divided as integers by the view's duration. For example,
            // docLength 600000000 and duration 6000000 give 100, hence 6000 bytes; once more than
            // 6000 bytes arrive, forceStart is set and the view starts if it is not playing.
            if ((ActionController || remoteTranscoding) && ServiceLocator.get(AppPreferences.class).isRemoteVideoPrebuffer() && !usingMediaPlayer) {
                bytesPlayedSoFar += length;
                double bytesRequired = 60 * (docLength / videoView.getDuration());
                if (bytesRequired > 0 && bytesPlayedSoFar > bytesRequired) {
                    forceStart = true;
                    if (!videoView.isPlaying()) {
                        videoView.start();
                        videoActivity.getCustomMediaController().show();
                    }
                }
            }
            // fileOffset counts every byte written, so reaching docLength marks a complete file.
            // The video path enables sleep mode, and the playback service switches to the cached
            // file.
            if (fileOffset >= m_owner.docLength) {
                if (!usingMediaPlayer && videoView != null) {
                    ServiceLocator.get(BusinessManager.class).businessLogicMisc.enableSleepMode();
                }

                // Play the cached file when the whole file is downloaded
                if (playbackService != null) {
                    playbackService.playSong(movieUrl, cacheFilePath);
                }
            }
            // A true result means the range reached the next downloaded range. The transfer is
            // cancelled only if the response still had bytes to come beyond this chunk.
            if (!downloadComplete && extendRange(fileWriteOffset, lastOffset1) && lastOffset1 < totalLength) {
                if (verbose) {
                    log(2, "#%d: cancel download\n", Integer.valueOf(requestId));
                }
                this.downloadState = DownloadState.DRS_CancelPending;
                this.downloadHttp.cancel(false);
            }
            return length;
        }

        /**
         * Called when a transfer ends. It settles the final state and counts failures. It
         * schedules a retry while retries remain; after the last one it returns without further
         * work. Otherwise it hands the range back, offers the freed data to other waiting
         * listeners, and closes or removes this listener when nothing more will happen.
         */
        void onDownloadEnded(Object error, int errorCode) {
            boolean requestFailed;
            // No error object with code -5 counts as a normal finish.
            if (error == null && errorCode == -5) {
                downloadState = DownloadState.DRS_Finished;
            }

            if (downloadState == DownloadState.DRS_CancelPending) {
                downloadState = DownloadState.DRS_Canceled;
            }

            // downloadStarted makes this decrement of activeDownloads happen once per started
            // transfer.
            if (downloadStarted) {
                activeDownloads--;
                completedDownloads++;
                downloadStarted = false;
            }

            if (verbose) {
                log(2, "#%s:downloadEnded:%s code:%d \n", Integer.valueOf(requestId),
                        downloadState == DownloadState.DRS_Finished ? "Finished" : (downloadState == DownloadState.DRS_Canceled ? "Canceled" : "error"),
                        errorCode);
            }
            // Anything other than a finish or a requested cancel is a failure; a retry is
            // scheduled until retryCount exceeds maxRetries, which init sets to 10 for server
            // requests.
            if (downloadState != DownloadState.DRS_Canceled && downloadState != DownloadState.DRS_Finished) {
                m_owner.statFailedCount++;
                downloadState = DownloadState.DRS_Error;
                retryCount++;
                if (retryCount > maxRetries) {
                    retryPending = false;
                    if (verbose) {
                        log(2, "#%d: Stop retries\n", Integer.valueOf(requestId));
                    }
                    return;
                }
                if (verbose) {
                    log(2, "#%d: Need retry\n", Integer.valueOf(requestId));
                }
                retryPending = true;
                lastRetryTime = System.currentTimeMillis();
                requestFailed = true;
            } else {
                retryPending = false;
                // Integer division of longs: for example, 1000000 bytes received 2000 ms after the
                // request started gives 500 bytes per millisecond.
                if (this.m_owner.firstDownloadRate == 0 && bytesReceived >= 65535 && lastReceiveTime > requestStart) {
                    this.m_owner.firstDownloadRate = bytesReceived / (lastReceiveTime - requestStart);
                    if (verbose) {
                        log(2, "First download rate: %s \n", this.m_owner.firstDownloadRate);
                    }
                }
                requestFailed = false;
            }

            if (!finalized) {
                finalized = true;
                finishRange();
            }

            m_owner.onUrlChanged(downloadComplete ? String.format("Download finished: %s size: %d time: %d", error, totalBytes, ProxyManager.this.lastDataTime - firstByteTime) : "");

            // With this range released, other listeners still waiting on a client, and idle or in
            // a retry, try again; their bytes may now be cached, or their reservation may now be
            // possible.
            if (!m_owner.skipOtherRequests) {
                for (DownloadListener request : m_owner.downloadListeners) {
                    if (request.pendingRequest != null
                            && (request.downloadState == DownloadState.DRS_Idle
                            || request.downloadState != DownloadState.DRS_Working && request.retryPending)) {
                        request.tryFinishFromCache();
                    }
                }
            }
            if (downloadState != DownloadState.DRS_Working && !retryPending) {
                if (pendingRequest != null) {
                    if (requestFailed) {
                        if (verbose)
                            log(2, "#%d Warning: force close request because download failed\n", Integer.valueOf(requestId));
                        if (requestState == RequestState.URS_SendingBody) {
                            pendingRequest.invalidate(InvalidationCause.RCC_DownloadFailed, false);
                        } else if (requestState == RequestState.URS_Pending) {
                            // A waiting client gets the error code as its status, or 500 when the
                            // code is 0 or negative; for example, -3 becomes 500.
                            finishPendingRequest(errorCode <= 0 ? 500 : errorCode);
                        }
                    }
                } else {
                    if (verbose) {
                        log(2, "#%d: Download request closed, no pending request: remove connection\n", Integer.valueOf(requestId));
                    }
                    int requestId = this.requestId;
                    // Without a client request and without further transfers, the listener has
                    // nothing left to do and leaves the list.
                    m_owner.downloadListeners.remove(this);
                    if (verbose) {
                        log(2, "#%d: <-_downloadRequests removeObject: this\n", Integer.valueOf(requestId));
                    }
                }
            }
        }

        /**
         * Tries to answer a waiting client from the cache, reserving and fetching missing bytes as
         * a side effect. It runs only when no transfer is in flight, or for a failed transfer with
         * a pending retry whose retryDelay has passed. The client is answered once the byte at
         * rangeStart is cached.
         */
        void tryFinishFromCache() {
            if (downloadState != DownloadState.DRS_Idle &&
                    downloadState != DownloadState.DRS_Finished && downloadState != DownloadState.DRS_Canceled) {
                if (downloadState != DownloadState.DRS_Error || !retryPending) {
                    return;
                }
                if (System.currentTimeMillis() - lastRetryTime < retryDelay) {
                    return;
                }
            }

            if (pendingRequest == null) {
                return;
            }
            // With append, reserveRange may start the transfer for the first missing span and
            // returns how far cached data reaches from rangeStart.
            long end = reserveRange(rangeStart, rangeEnd, true);
            if (end >= rangeStart) {
                if (requestState != RequestState.URS_Pending) {
                    if (verbose) {
                        log(2, "#%d:range %d-%d from %d-%d was already downloaded. Response sending already started\n", Integer.valueOf(requestId), rangeStart, end, rangeStart, rangeEnd);
                    }
                } else {
                    if (verbose) {
                        log(2, "#%d:range %d-%d from %d-%d was already downloaded. Finish pending request\n", Integer.valueOf(requestId), rangeStart, end, rangeStart, rangeEnd);
                    }
                    finishPendingRequest(-200);
                }
            }
        }

        /**
         * Parses a player GET and adopts it as this listener's pending request. It detects the
         * initial marker header, updates request statistics and parses the Range header. Unless
         * the proxy is inactive, it tries to answer from the cache. It returns false only when the
         * Range header cannot be parsed.
         */
        boolean onRequest(HttpRequest httpRequest, HttpServer.StreamingResponseEntity pendingRequest) {
            String rng;
            Header range;
            long rangeStartNew;
            long rangeEndNew;
            boolean hasRange;
            Header proxyHead = httpRequest.getFirstHeader(proxyHeaderName);
            // The manager's own initial request carries this header; seeing it proves the loopback
            // server is reachable.
            if (proxyHead != null && (proxyHead.getValue().equals(proxyHeaderValue))) {
                this.fromInitialHeader = true;
                m_owner.initialFromSelf = true;
            } else {
                this.fromInitialHeader = false;
            }
            this.lastDataTime = this.requestTime = System.currentTimeMillis();
            if (!fromInitialHeader) {
                m_owner.lastRequestTime = this.lastDataTime;
            }
            m_owner.requestCount++;
            activeRequests++;
            counted = true;
            m_owner.counterA = 0;
            m_owner.counterB = 0;
            // Without a Range header the whole document is requested from byte 0, and it is
            // answered with 200.
            if ((range = httpRequest.getFirstHeader("Range")) == null) {
                if(verbose) {
                    log(2, "#%d:NOTE: no range in received GET request\n", Integer.valueOf(requestId));
                }
                rangeEndNew = Long.MAX_VALUE;
                hasRange = false;
                rangeStartNew = 0;
            } else {
                rng = range.getValue();
                try {
                    // "bytes=1000-1999" gives 1000 to 1999; "bytes=1000-" has no end number and
                    // becomes 1000 to Long.MAX_VALUE.
                    Scanner scan = new Scanner(rng);
                    scan.useDelimiter(" ");
                    scan.skip("bytes=");
                    scan.useDelimiter("-");
                    rangeStartNew = scan.nextLong();
                    scan.skip("-");
                    if (scan.hasNextLong()) {
                        rangeEndNew = scan.nextLong();
                    } else {
                        rangeEndNew = Long.MAX_VALUE;
                    }
                } catch (Exception e) {
                    if (errorLogging) {
                        log(Integer.MIN_VALUE, "#%s:Error: failed to parse range %s\n", Integer.valueOf(requestId), rng);
                    }
                    return false;
                }
                if (verbose) {
                    log(2, "#%s :range: %s - %s length:%s \n", Integer.valueOf(requestId), rangeStartNew, rangeEndNew, rangeEndNew + 1 - rangeStartNew);
                }
                hasRange = true;
            }
            if (verbose) {
                if (hasRange) {
                    if (rangeEndNew == Long.MAX_VALUE) {
                        if (verbose)
                            log(2, "#%s:HTTP request::range: %s -  MyHTTPRequest:%s pendingRequest:%s Active reqs: %s Time: %s\n", Integer.valueOf(requestId), rangeStartNew, this, httpRequest, activeRequests, new Date());
                    } else {
                        if (verbose)
                            log(2, "#%s:HTTP request::range: %s - %s length:%s  MyHTTPRequest:%s pendingRequest:%s Active reqs: %s Time: %s\n", Integer.valueOf(requestId), rangeStartNew, rangeEndNew, rangeEndNew + 1 - rangeStartNew, this, httpRequest, activeRequests, new Date());
                    }
                } else {
                    if (verbose)
                        log(2, "#%s:HTTP request: MyHTTPRequest:%s pendingRequest:%s Active reqs: %s Time: %s\n", Integer.valueOf(requestId), this, httpRequest, activeRequests, new Date());
                }
            }
            pendingRequest.source = this;
            // An open end is resolved once docLength is known. For example, "bytes=1000-" with
            // docLength 5000 becomes 1000 to 4999.
            if (rangeEndNew == Long.MAX_VALUE && docLength >= 0) {
                rangeEndNew = docLength - 1;
            }
            this.pendingRequest = pendingRequest;
            requestState = RequestState.URS_Pending;
            this.hasRange = hasRange;
            this.rangeStart = rangeStartNew;
            this.rangeEnd = rangeEndNew;
            // While inactive, the request stays pending; tryFinishFromCache can answer it later.
            if (m_owner.inactive) {
                if (verbose) {
                    log(2, "Do not finish request (not active)\n");
                }
                return true;
            }
            tryFinishFromCache();
            return true;
        }

        /**
         * The body is complete once the window's offset reaches limit. The entity is then
         * invalidated as fully sent, and true is returned.
         */
        boolean isBodyComplete() {
            if(window.offset < window.limit) {
                return false;
            }
            if (verbose)
                log(2, "#%s:Response sent. Can close connection (range was: %s - %s length:%s) bytesRead: %s BytesSent: %s \n", Integer.valueOf(requestId), rangeStart, rangeEnd, rangeEnd + 1 - rangeStart, window.consumed, bytesSent);
            deleteRequest();
            return true;
        }

        /**
         * Invalidates the client entity as fully sent; with no entity it only logs.
         */
        void deleteRequest() {
            if (verbose) {
                log(2, "#%s: deleteRequestOnThread %s HTTPServerRequest %s \n", Integer.valueOf(requestId), this, pendingRequest);
            }
            if (pendingRequest != null) {
                pendingRequest.invalidate(InvalidationCause.RCC_SentEntireResponse, false);
            }
        }

        /**
         * Called when the client connection closes. It subtracts this listener from activeRequests
         * once and clears its request. A running transfer whose data has not passed the response's
         * end keeps running; its range keeps filling the cache for later requests. Otherwise the
         * transfer is cancelled and the listener leaves the list.
         */
        void release() {
            if (counted) {
                counted = false;
                activeRequests--;
                closedRequests++;
            }
            pendingRequest = null;
            requestState = RequestState.URS_Done;
            if (m_owner.activeListener == this) {
                m_owner.activeListener = null;
            }
            // lastOffset is -1 before any data arrives, so a transfer that has not delivered
            // anything yet is kept too.
            if (downloadState == DownloadState.DRS_Working && (lastOffset == -1 || lastOffset < totalLength)) {
                if (verbose)
                    log(2, "#%s : Do not close active download connection\n", Integer.valueOf(requestId));
                return;
            }
            cancelDownload();
            if (downloadState != DownloadState.DRS_Working) {
                detach();
            }
        }
    }

    /**
     * Reason passed to an entity's invalidate: examineRequests uses CloseAllConnections,
     * isBodyComplete uses SentEntireResponse, and onDownloadEnded uses DownloadFailed.
     */
    enum InvalidationCause {
        RCC_Unknown,
        RCC_SentEntireResponse,
        RCC_ConnectionDealloc,
        RCC_StreamError,
        RCC_StreamEnd,
        RCC_CloseStalledConnections,
        RCC_CloseAllConnections,
        RCC_DownloadFailed
    }

    // The names the players use for the proxy operations above.

    public void startPlayback(String url, boolean unlimitedRange, String cacheFileName, VideoPlayerActivity videoActivity,
                              EnhancedVideoView videoView, MediaPlayer mediaPlayer, MusicPlaybackService playbackService,
                              Handler handler, ViewGroup videoContainer, boolean playWhenReady) {
        // Same as startDownloadAndPlayURL: the previous session is shut down and the new one
        // starts asynchronously on the handler.
        startDownloadAndPlayURL(url, unlimitedRange, cacheFileName, videoActivity, videoView, mediaPlayer,
                playbackService, handler, videoContainer, playWhenReady);
    }

    public void pausePlayback() {
        // Pauses the view for a user pause, or stops its playback otherwise.
        pauseVideo();
    }

    public void resumePlayback(EnhancedVideoView videoView) {
        // Attaches the new view first, so that onAppActive can point it at the loopback server
        // before the resume logic runs.
        attachVideoView(videoView);
        onResumeClicked();
    }

    public void stopDownload() {
        // Ends the download session but keeps the server and player references.
        finishAll();
    }

    public void onConnectionLost() {
        // A lost connection ends every transfer and client connection and flushes the cache file.
        finishAll();
    }

    public void setMultiSelection(boolean multiSelection) {
        // Stores the flag in keepAlive.
        setKeepAlive(multiSelection);
    }

    public void stopProxy() {
        // Stops only the loopback server; transfers and the cache file stay as they are.
        stopServer();
    }

    public void closeConnections() {
        // Cancels only the initial self request.
        releaseInitialRequest();
    }

    public void clearRequests() {
        // Forgets all range bookkeeping without touching the cache file's contents.
        deleteAllRanges();
    }
}
