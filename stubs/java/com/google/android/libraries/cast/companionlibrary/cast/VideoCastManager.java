// Stand-in for the Cast Companion Library's VideoCastManager (not served); the single cast manager is one of these.
// It connects to the one stand-in Chromecast when its media route is selected in the stand-in MediaRouter,
// and keeps the receiver's state: the queue and current item, playing/paused/idle, position and volume.
// Nothing is rendered or sent over a network. Consumers hear every change on the main thread.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.player.VideoCastControllerActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCastManager extends BaseCastManager {
    protected final Context context;
    protected final CastConfiguration config;
    protected final MediaRouter router;
    protected final MediaRouteSelector selector;
    private final List<VideoCastConsumer> consumers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private CastDevice device;
    private final MediaQueue queue = new MediaQueue();
    private int nextItemId = 1;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long playingSince;
    private double volume = 0.5;
    private int uiCounter;
    private boolean skipBackward;

    protected VideoCastManager(Context context, CastConfiguration config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.router = MediaRouter.getInstance(this.context);
        this.selector = new MediaRouteSelector.Builder()
                .addControlCategory(com.google.android.gms.cast.CastMediaControlIntent.categoryForCast(config.getApplicationId())).build();
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter r, MediaRouter.RouteInfo route) {
                CastDevice d = CastDevice.getFromBundle(route.getExtras());
                if (d != null) connect(d, route);
            }

            @Override
            public void onRouteUnselected(MediaRouter r, MediaRouter.RouteInfo route) {
                if (device != null) onDisconnect();
            }

            @Override
            public void onRouteAdded(MediaRouter r, final MediaRouter.RouteInfo route) {
                for (final VideoCastConsumer x : consumers) x.onCastDeviceDetected(route);
            }

            @Override
            public void onRouteRemoved(MediaRouter r, final MediaRouter.RouteInfo route) {
                for (final VideoCastConsumer x : consumers) x.onRouteRemoved(route);
            }
        }, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    public static synchronized VideoCastManager initialize(Context context, CastConfiguration config) {
        if (instance == null) instance = new VideoCastManager(context, config);
        return (VideoCastManager) instance;
    }

    public static VideoCastManager getInstance() {
        if (instance == null) throw new IllegalStateException("No VideoCastManager instance was found, did you forget to initialize it?");
        return (VideoCastManager) instance;
    }

    // --- consumers and UI visibility
    public void addVideoCastConsumer(VideoCastConsumer consumer) { if (consumer != null && !consumers.contains(consumer)) consumers.add(consumer); }
    public void removeVideoCastConsumer(VideoCastConsumer consumer) { consumers.remove(consumer); }
    public void incrementUiCounter() { uiCounter++; }
    public void decrementUiCounter() { if (uiCounter > 0) uiCounter--; }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null && MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider) {
            MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
            provider.setRouteSelector(selector);
            if (config.getMediaRouteDialogFactory() != null) provider.setDialogFactory(config.getMediaRouteDialogFactory());
        }
        return item;
    }

    // --- connection
    private void connect(final CastDevice d, final MediaRouter.RouteInfo route) {
        device = d;
        post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer x : consumers) x.onDeviceSelected(d, route);
                for (VideoCastConsumer x : consumers) x.onConnected();
                for (VideoCastConsumer x : consumers) x.onApplicationConnected(new ApplicationMetadata(config.getApplicationId(), "Stand-in receiver"), "stand-in-session", true);
            }
        });
    }

    private void onDisconnect() {
        device = null;
        queue.items.clear();
        queue.current = -1;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        positionMs = 0;
        post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer x : consumers) x.onDisconnected();
            }
        });
    }

    /** The Play-services client's failure callback: the stand-in device went away; consumers hear it. */
    public void onConnectionFailed(final com.google.android.gms.common.ConnectionResult result) {
        if (device == null) return;
        router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer x : consumers) x.onConnectionFailed(result);
            }
        });
    }

    public boolean isConnected() { return device != null; }

    public void disconnect() {
        if (device != null) router.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
    }

    public String getDeviceName() { return device != null ? device.getFriendlyName() : null; }

    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (device == null) throw new NoConnectionException("not connected");
    }

    // --- media state
    private synchronized long position() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? positionMs + SystemClock.uptimeMillis() - playingSince : positionMs;
    }

    private void setState(int state) {
        positionMs = position();
        playingSince = SystemClock.uptimeMillis();
        playerState = state;
        if (state != MediaStatus.PLAYER_STATE_IDLE) idleReason = MediaStatus.IDLE_REASON_NONE;
        post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer x : consumers) x.onRemoteMediaPlayerStatusUpdated();
            }
        });
    }

    private void queueChanged() {
        final List<MediaQueueItem> items = new ArrayList<>(queue.items);
        final MediaQueueItem current = queue.getCurrentItem();
        post(new Runnable() {
            @Override
            public void run() {
                for (VideoCastConsumer x : consumers) x.onMediaQueueUpdated(items, current, 0, false);
            }
        });
    }

    private MediaQueueItem newItem(MediaInfo info, boolean autoplay) {
        return new MediaQueueItem.Builder(info).setAutoplay(autoplay).build();
    }

    private MediaQueueItem register(MediaQueueItem item) {
        item.setItemId(nextItemId++);
        return item;
    }

    /** Replaces the queue with this one item. */
    public void loadMedia(MediaInfo info, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        queue.items.clear();
        queue.items.add(register(newItem(info, autoPlay)));
        queue.current = 0;
        positionMs = position;
        setState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        queueChanged();
    }

    /** Loads the media when asked and opens the controller screen. */
    public void startVideoCastControllerActivity(Context ctx, MediaInfo info, int position, boolean shouldStart) {
        Intent intent = new Intent(ctx, VideoCastControllerActivity.class);
        intent.putExtra("media", com.google.android.libraries.cast.companionlibrary.utils.Utils.mediaInfoToBundle(info));
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", shouldStart);
        if (!(ctx instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        MediaQueueItem current = queue.getCurrentItem();
        return current != null ? current.getMedia() : null;
    }

    public com.google.android.gms.cast.RemoteMediaPlayer getRemoteMediaPlayer() {
        MediaQueueItem current = queue.getCurrentItem();
        return device == null ? null : new com.google.android.gms.cast.RemoteMediaPlayer(current != null ? current.getMedia() : null);
    }

    public MediaStatus getMediaStatus() {
        return device == null ? null : new com.google.android.gms.cast.MediaStatus(queue.items, playerState);
    }

    public MediaQueue getMediaQueue() { return queue; }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return position();
    }

    public boolean isRemoteMediaLoaded() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return queue.getCurrentItem() != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        MediaQueueItem current = queue.getCurrentItem();
        return current != null ? current.getMedia().getStreamDuration() : 0;
    }

    public int getPlaybackStatus() { return playerState; }

    public int getIdleReason() { return idleReason; }

    public void play() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (queue.getCurrentItem() != null) setState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public void pause() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) setState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    public void stop() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        positionMs = 0;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        setState(MediaStatus.PLAYER_STATE_IDLE);
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
    }

    public void seek(int positionMs) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        synchronized (this) {
            this.positionMs = positionMs;
            playingSince = SystemClock.uptimeMillis();
        }
        setState(playerState);
    }

    /** Records the direction of the next queue jump. */
    public void setSkipBackward(boolean backward) { skipBackward = backward; }

    public void queueJumpToItem(int itemId, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        for (int n = 0; n < queue.items.size(); n++) {
            if (queue.items.get(n).getItemId() == itemId) {
                queue.current = n;
                positionMs = 0;
                setState(MediaStatus.PLAYER_STATE_PLAYING);
                queueChanged();
                return;
            }
        }
    }

    public void queueNext(JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (queue.current + 1 < queue.items.size()) queueJumpToItem(queue.items.get(queue.current + 1).getItemId(), customData);
    }

    public void queuePrev(JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (queue.current > 0) queueJumpToItem(queue.items.get(queue.current - 1).getItemId(), customData);
    }

    public void queueAppendItem(MediaQueueItem item, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        queue.items.add(register(item));
        if (queue.current < 0) {
            queue.current = 0;
            positionMs = 0;
            setState(item.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
        }
        queueChanged();
    }

    /** Inserts the item at the end of the queue. */
    public void queueInsertItem(MediaQueueItem item, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        queueAppendItem(item, customData);
    }

    public void queueInsertBeforeItem(MediaQueueItem item, int beforeItemId, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        int at = queue.items.size();
        for (int n = 0; n < queue.items.size(); n++) if (queue.items.get(n).getItemId() == beforeItemId) at = n;
        queue.items.add(at, register(item));
        if (queue.current >= at) queue.current++;
        queueChanged();
    }

    /** Replaces the queue. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        queue.items.clear();
        for (MediaQueueItem item : items) queue.items.add(register(item));
        queue.current = items.length == 0 ? -1 : Math.max(0, Math.min(startIndex, items.length - 1));
        positionMs = 0;
        setState(items.length == 0 ? MediaStatus.PLAYER_STATE_IDLE : MediaStatus.PLAYER_STATE_PLAYING);
        queueChanged();
    }

    public void setVolume(double v) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        volume = Math.max(0, Math.min(1, v));
    }

    public double getVolume() { return volume; }

    private void post(Runnable r) { main.post(r); }
}
