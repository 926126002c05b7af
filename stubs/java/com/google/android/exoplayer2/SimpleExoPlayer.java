// Stand-in for ExoPlayer 2's SimpleExoPlayer (exoplayer-core is not served). It renders
// nothing: it keeps the prepared media source(s), the current window, the position (advancing with the
// clock while playing), play-when-ready and the playback state (1 idle, 2 buffering, 3 ready, 4 ended),
// and tells its listeners of each change.
package com.google.android.exoplayer2;

import android.os.SystemClock;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3, STATE_ENDED = 4;

    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MediaSource> windows = new ArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private int window;
    private long positionMs;
    private long since;
    private boolean released;

    public void addListener(Player.EventListener listener) { listeners.add(listener); }

    public void prepare(MediaSource source) { prepare(source, true, true); }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (released) throw new IllegalStateException("released");
        windows.clear();
        if (source instanceof ConcatenatingMediaSource) windows.addAll(((ConcatenatingMediaSource) source).sources());
        else if (source != null) windows.add(source);
        if (resetPosition) {
            window = 0;
            positionMs = 0;
        }
        since = SystemClock.uptimeMillis();
        setState(windows.isEmpty() ? STATE_ENDED : STATE_READY);
    }

    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (windowIndex >= windows.size() && !windows.isEmpty())) throw new IndexOutOfBoundsException("window " + windowIndex);
        boolean changed = windowIndex != window;
        window = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        since = SystemClock.uptimeMillis();
        if (changed) for (Player.EventListener l : listeners) l.onPositionDiscontinuity(0);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.positionMs = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public void stop() { stop(false); }

    public void stop(boolean reset) {
        positionMs = getCurrentPosition();
        if (reset) {
            windows.clear();
            window = 0;
            positionMs = 0;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        released = true;
        windows.clear();
        listeners.clear();
        state = STATE_IDLE;
    }

    public int getPlaybackState() { return state; }

    public long getCurrentPosition() {
        return state == STATE_READY && playWhenReady ? positionMs + SystemClock.uptimeMillis() - since : positionMs;
    }

    public int getCurrentWindowIndex() { return window; }

    /** The media source of the current window, or null. */
    public MediaSource currentSource() { return window < windows.size() ? windows.get(window) : null; }

    private void setState(int newState) {
        state = newState;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
    }
}
