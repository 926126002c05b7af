package com.selnobex.seagatemedia.business.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.HashSet;

/**
 * 连接音频服务
 */
public class MusicServiceConnector {
    /**
     * Bound state.
     */
    private boolean bound;
    /**
     * Service listeners.
     */
    private HashSet<ServiceListener2> listeners = new HashSet<>();

    /**
     * Media service.
     */
    private MusicPlaybackService service;

    /**
     * Get whether it is already connected.
     */
    public boolean isConnected() {
        // bound is set when binding starts, so the connector counts as connected only once the
        // service reference has also arrived.
        return bound && service != null;
    }

    /**
     * Register a component as service connection listener.
     *
     * @param listener    音频监听器
     * @param connectNow 是否立即连接
     */
    public void addListener(ServiceListener2<MusicPlaybackService> listener,
                            boolean connectNow) {
        // Listeners form a set, so adding one twice stores it once. A listener added after
        // connection is notified at once.
        listeners.add(listener);
        if (isConnected()) {
            listener.onServiceConnected(service);
        } else if (connectNow) {
            bind();
        }
    }

    /**
     * Remove a component from the list of connection listeners.
     *
     * @param listener 音频监听器
     */
    public void removeListener(ServiceListener2<MusicPlaybackService> listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies the listeners of the connection.
     */
    private void notifyConnected() {
        for (ServiceListener2 itemListener : listeners) {
            itemListener.onServiceConnected(service);
        }
    }

    /**
     * Notifies disconnection.
     */
    private void notifyDisconnected() {
        for (ServiceListener2 itemListener : listeners) {
            itemListener.onServiceDisconnected();
        }
    }

    /**
     * Service connection callback to set the service.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any binder other than the playback service's LocalBinder fails here with
            // ClassCastException.
            MusicPlaybackService.LocalBinder localBinder = (MusicPlaybackService.LocalBinder) service;
            MusicServiceConnector.this.service = localBinder.getService();
            notifyConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The system calls this when the connection is lost. Listeners hear of it only if a
            // service had been delivered.
            bound = false;
            if (service != null) {
                service = null;
                notifyDisconnected();
            }
        }
    };

    /**
     * Try to bind the service.
     */
    public void bind() {
        if (!bound) {
            // Set before binding so that repeated bind() calls do not bind twice.
            bound = true;
            ServiceBinder.bindMusicService(ServiceLocator
                    .get(SMApplication.class).getApplicationContext(), connection);
        }
    }

    /**
     * Unbind the service.
     */
    public void unbind() {
        if (bound) {
            bound = false;
            service = null;
            // Listeners are notified here because the system does not call onServiceDisconnected
            // for an explicit unbind.
            notifyDisconnected();
            ServiceBinder.unbindMusicService(ServiceLocator
                    .get(SMApplication.class).getApplicationContext(), connection);
        }
    }
}
