// Stand-in for mediarouter-v7's MediaRouteProviderService (not served): a Service that hands its provider to
// the in-process MediaRouter once it is started or bound (the router's side of the real binding).
package android.support.v7.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class MediaRouteProviderService extends Service {
    public static final String SERVICE_INTERFACE = "android.media.MediaRouteProviderService";
    private MediaRouteProvider provider;

    public abstract MediaRouteProvider onCreateMediaRouteProvider();

    public MediaRouteProvider getMediaRouteProvider() { return provider; }

    private void publish() {
        if (provider == null) {
            provider = onCreateMediaRouteProvider();
            if (provider != null) MediaRouter.getInstance(this).addProvider(provider);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        publish();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        publish();
        return null;
    }

    @Override
    public void onDestroy() {
        if (provider != null) MediaRouter.getInstance(this).removeProvider(provider);
        super.onDestroy();
    }
}
