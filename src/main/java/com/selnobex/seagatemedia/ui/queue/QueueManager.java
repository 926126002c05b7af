package com.selnobex.seagatemedia.ui.queue;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.libraries.cast.companionlibrary.cast.BaseCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's copy of the Chromecast queue. It mirrors the queue of the cast manager; clear() drops
 * the local copy, after which a receiver that still holds items needs the queue rebuilt.
 */
public class QueueManager {

    private static QueueManager instance;

    private final List<MediaQueueItem> items = new ArrayList<>();
    private boolean rebuildRequired;

    private final com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl consumer =
            new com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl() {
                @Override
                public void onMediaQueueUpdated(List<MediaQueueItem> queueItems, MediaQueueItem item, int repeatMode, boolean shuffle) {
                    synchronized (QueueManager.this) {
                        items.clear();
                        if (queueItems != null) items.addAll(queueItems);
                        rebuildRequired = false;
                    }
                }

                @Override
                public void onDisconnected() {
                    synchronized (QueueManager.this) {
                        items.clear();
                        rebuildRequired = false;
                    }
                }
            };

    private QueueManager() {
        VideoCastManager manager = castManager();
        if (manager != null) {
            manager.addVideoCastConsumer(consumer);
            items.addAll(manager.getMediaQueue().getQueueItems());
        }
    }

    public static synchronized QueueManager getInstance() {
        if (instance == null) {
            instance = new QueueManager();
        }
        return instance;
    }

    private static VideoCastManager castManager() {
        return BaseCastManager.getCastManager() instanceof VideoCastManager ? (VideoCastManager) BaseCastManager.getCastManager() : null;
    }

    public synchronized void clear() {
        items.clear();
        VideoCastManager manager = castManager();
        rebuildRequired = manager != null && manager.getMediaQueue().getCount() > 0;
    }

    public synchronized int getCount() {
        return items.size();
    }

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized List<MediaQueueItem> getItems() {
        return new ArrayList<>(items);
    }

    /** True while the receiver is loading the first item of a new queue. */
    public boolean isLoading() {
        VideoCastManager manager = castManager();
        return manager != null && manager.isConnected() && manager.getPlaybackStatus() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public synchronized boolean isRebuildRequired() {
        return rebuildRequired;
    }
}
