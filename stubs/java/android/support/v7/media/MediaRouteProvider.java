// Stand-in for mediarouter-v7's MediaRouteProvider (not served): publishes routes to the in-process MediaRouter.
package android.support.v7.media;

import android.content.Context;

public abstract class MediaRouteProvider {
    private final Context context;
    private MediaRouteProviderDescriptor descriptor;

    public MediaRouteProvider(Context context) {
        this.context = context;
    }

    public final Context getContext() { return context; }

    public final MediaRouteProviderDescriptor getDescriptor() { return descriptor; }

    public final void setDescriptor(MediaRouteProviderDescriptor descriptor) {
        this.descriptor = descriptor;
        MediaRouter.getInstance(context).providerChanged(this);
    }

    public RouteController onCreateRouteController(String routeId) { return null; }

    public void onDiscoveryRequestChanged(Object request) { }

    public static abstract class RouteController {
        public void onRelease() { }
        public void onSelect() { }
        public void onUnselect() { }
        public void onSetVolume(int volume) { }
        public void onUpdateVolume(int delta) { }
    }
}
