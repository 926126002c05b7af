package com.selnobex.seagatemedia.business.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Class to help bind/unbind services.
 */
public class ServiceBinder {

    /**
     * Binds the playback service.
     *
     * @param context  上下文
     * @param connection 连接
     */
    public static void bindMusicService(Context context,
            ServiceConnection connection) {
        Intent intent = new Intent(context,
                MusicPlaybackService.class);
        // BIND_AUTO_CREATE creates the service if needed and keeps it alive while a binding
        // exists.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind the playback service.
     *
     * @param context  上下文
     * @param connection 连接
     */
    public static void unbindMusicService(Context context,
            ServiceConnection connection) {
        // unbindService throws IllegalArgumentException when this connection is not currently
        // bound.
        context.unbindService(connection);
    }
}
