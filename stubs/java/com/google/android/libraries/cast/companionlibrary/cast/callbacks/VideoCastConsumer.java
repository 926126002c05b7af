// Stand-in for the Cast Companion Library's VideoCastConsumer (not served): the cast manager's callbacks.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import java.util.List;

public interface VideoCastConsumer {
    void onConnected();
    void onDisconnected();
    void onDisconnectionReason(int reason);
    void onConnectionSuspended(int cause);
    void onConnectionFailed(ConnectionResult result);
    void onConnectivityRecovered();
    void onReconnectionStatusChanged(int status);
    void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo);
    void onCastDeviceDetected(MediaRouter.RouteInfo info);
    void onRouteRemoved(MediaRouter.RouteInfo info);
    void onCastAvailabilityChanged(boolean castPresent);
    void onUiVisibilityChanged(boolean visible);
    void onFailed(int resourceId, int statusCode);
    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);
    void onApplicationDisconnected(int errorCode);
    void onRemoteMediaPlayerStatusUpdated();
    void onRemoteMediaPlayerMetadataUpdated();
    void onDataMessageReceived(String message);
    void onMediaQueueUpdated(List<com.google.android.gms.cast.MediaQueueItem> queueItems, com.google.android.gms.cast.MediaQueueItem item, int repeatMode, boolean shuffle);
}
