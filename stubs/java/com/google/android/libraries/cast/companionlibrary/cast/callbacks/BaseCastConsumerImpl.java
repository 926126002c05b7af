// Stand-in for the Cast Companion Library's BaseCastConsumerImpl (not served): every callback does nothing.
package com.google.android.libraries.cast.companionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import java.util.List;

public class BaseCastConsumerImpl implements VideoCastConsumer {
    @Override public void onConnected() { }
    @Override public void onDisconnected() { }
    @Override public void onDisconnectionReason(int reason) { }
    @Override public void onConnectionSuspended(int cause) { }
    @Override public void onConnectionFailed(ConnectionResult result) { }
    @Override public void onConnectivityRecovered() { }
    @Override public void onReconnectionStatusChanged(int status) { }
    @Override public void onDeviceSelected(CastDevice device, MediaRouter.RouteInfo routeInfo) { }
    @Override public void onCastDeviceDetected(MediaRouter.RouteInfo info) { }
    @Override public void onRouteRemoved(MediaRouter.RouteInfo info) { }
    @Override public void onCastAvailabilityChanged(boolean castPresent) { }
    @Override public void onUiVisibilityChanged(boolean visible) { }
    @Override public void onFailed(int resourceId, int statusCode) { }
    @Override public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) { }
    @Override public void onApplicationDisconnected(int errorCode) { }
    @Override public void onRemoteMediaPlayerStatusUpdated() { }
    @Override public void onRemoteMediaPlayerMetadataUpdated() { }
    @Override public void onDataMessageReceived(String message) { }
    @Override public void onMediaQueueUpdated(List<com.google.android.gms.cast.MediaQueueItem> queueItems, com.google.android.gms.cast.MediaQueueItem item, int repeatMode, boolean shuffle) { }
}
