// Stand-in for mediarouter-v7's MediaRouter (not served). One router per process: it lists the phone's own
// default route, one plain stand-in Chromecast route (its extras hold the stand-in CastDevice) and the routes
// of providers added in process (the app's CastRouteService). Selecting a route only records it and tells
// the callbacks; nothing is rendered or sent anywhere.
package android.support.v7.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 4;
    public static final int CALLBACK_FLAG_UNFILTERED_EVENTS = 2;
    public static final int UNSELECT_REASON_UNKNOWN = 0;
    public static final int UNSELECT_REASON_DISCONNECTED = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;
    public static final int UNSELECT_REASON_ROUTE_CHANGED = 3;

    private static MediaRouter instance;

    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<CallbackRecord> callbacks = new ArrayList<>();
    private final List<ProviderInfo> providers = new ArrayList<>();
    private final RouteInfo defaultRoute;
    private RouteInfo selectedRoute;

    private MediaRouter() {
        defaultRoute = new RouteInfo(null, "DEFAULT_ROUTE", "Phone");
        defaultRoute.playbackType = RouteInfo.PLAYBACK_TYPE_LOCAL;
        routes.add(defaultRoute);
        selectedRoute = defaultRoute;
        RouteInfo cast = new RouteInfo(null, com.google.android.gms.cast.CastDevice.STAND_IN_ID, "Stand-in Chromecast");
        cast.description = "Stand-in cast device";
        cast.playbackType = RouteInfo.PLAYBACK_TYPE_REMOTE;
        cast.deviceType = RouteInfo.DEVICE_TYPE_TV;
        cast.categories.add(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        cast.categories.add(com.google.android.gms.cast.CastMediaControlIntent.CATEGORY_CAST);
        cast.extras = new Bundle();
        com.google.android.gms.cast.CastDevice.standIn().putInBundle(cast.extras);
        routes.add(cast);
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) instance = new MediaRouter();
        return instance;
    }

    public List<RouteInfo> getRoutes() { return new ArrayList<>(routes); }

    public List<ProviderInfo> getProviders() { return new ArrayList<>(providers); }

    public RouteInfo getDefaultRoute() { return defaultRoute; }

    public RouteInfo getSelectedRoute() { return selectedRoute; }

    public void addCallback(MediaRouteSelector selector, Callback callback) { addCallback(selector, callback, 0); }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        removeCallback(callback);
        callbacks.add(new CallbackRecord(selector, callback));
    }

    public void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) if (callbacks.get(i).callback == callback) callbacks.remove(i);
    }

    public void selectRoute(RouteInfo route) {
        if (route == selectedRoute) return;
        RouteInfo old = selectedRoute;
        selectedRoute = route;
        for (CallbackRecord r : new ArrayList<>(callbacks)) {
            if (old != null && r.selector.matches(old.categories)) r.callback.onRouteUnselected(this, old);
            if (r.selector.matches(route.categories)) r.callback.onRouteSelected(this, route);
        }
    }

    public void unselect(int reason) {
        selectRoute(defaultRoute);
    }

    public boolean isRouteAvailable(MediaRouteSelector selector, int flags) {
        for (RouteInfo r : routes) if (r != defaultRoute && selector.matches(r.categories)) return true;
        return false;
    }

    public void addProvider(MediaRouteProvider provider) {
        for (ProviderInfo p : providers) if (p.provider == provider) return;
        ProviderInfo info = new ProviderInfo(provider);
        providers.add(info);
        providerChanged(provider);
    }

    public void removeProvider(MediaRouteProvider provider) {
        for (int i = providers.size() - 1; i >= 0; i--) {
            if (providers.get(i).provider == provider) {
                ProviderInfo p = providers.remove(i);
                for (RouteInfo r : new ArrayList<>(p.routes)) removeRoute(r);
            }
        }
    }

    void providerChanged(MediaRouteProvider provider) {
        ProviderInfo info = null;
        for (ProviderInfo p : providers) if (p.provider == provider) info = p;
        if (info == null) return;
        for (RouteInfo r : new ArrayList<>(info.routes)) removeRoute(r);
        info.routes.clear();
        MediaRouteProviderDescriptor d = provider.getDescriptor();
        if (d != null) {
            for (MediaRouteDescriptor rd : d.getRoutes()) {
                RouteInfo r = new RouteInfo(info, provider.getContext().getPackageName() + "/" + provider.getClass().getName() + ":" + rd.id, rd.name);
                r.description = rd.description;
                r.playbackType = rd.playbackType;
                r.volumeHandling = rd.volumeHandling;
                r.volume = rd.volume;
                r.volumeMax = rd.volumeMax;
                r.deviceType = rd.deviceType;
                r.enabled = rd.enabled;
                r.extras = rd.extras;
                for (android.content.IntentFilter f : rd.controlFilters) {
                    for (int i = 0; i < f.countCategories(); i++) r.categories.add(f.getCategory(i));
                }
                info.routes.add(r);
                routes.add(r);
                for (CallbackRecord cr : new ArrayList<>(callbacks)) {
                    if (cr.selector.matches(r.categories)) cr.callback.onRouteAdded(this, r);
                }
            }
        }
        for (CallbackRecord cr : new ArrayList<>(callbacks)) cr.callback.onProviderChanged(this, info);
    }

    private void removeRoute(RouteInfo r) {
        routes.remove(r);
        if (selectedRoute == r) selectRoute(defaultRoute);
        for (CallbackRecord cr : new ArrayList<>(callbacks)) {
            if (cr.selector.matches(r.categories)) cr.callback.onRouteRemoved(this, r);
        }
    }

    private static final class CallbackRecord {
        final MediaRouteSelector selector;
        final Callback callback;

        CallbackRecord(MediaRouteSelector selector, Callback callback) {
            this.selector = selector;
            this.callback = callback;
        }
    }

    public static class RouteInfo {
        public static final int PLAYBACK_TYPE_LOCAL = 0;
        public static final int PLAYBACK_TYPE_REMOTE = 1;
        public static final int PLAYBACK_VOLUME_FIXED = 0;
        public static final int PLAYBACK_VOLUME_VARIABLE = 1;
        public static final int DEVICE_TYPE_UNKNOWN = 0;
        public static final int DEVICE_TYPE_TV = 1;
        public static final int DEVICE_TYPE_SPEAKER = 2;
        public static final int CONNECTION_STATE_DISCONNECTED = 0;
        public static final int CONNECTION_STATE_CONNECTED = 2;

        final ProviderInfo provider;
        final String id;
        final String name;
        String description;
        int playbackType;
        int volumeHandling;
        int volume;
        int volumeMax;
        int deviceType;
        boolean enabled = true;
        Bundle extras;
        final List<String> categories = new ArrayList<>();

        RouteInfo(ProviderInfo provider, String id, String name) {
            this.provider = provider;
            this.id = id;
            this.name = name;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public String getDescription() { return description; }
        public Uri getIconUri() { return null; }
        public boolean isEnabled() { return enabled; }
        public boolean isDefault() { return this == instance.defaultRoute; }
        public boolean isSelected() { return this == instance.selectedRoute; }
        public int getPlaybackType() { return playbackType; }
        public int getDeviceType() { return deviceType; }
        public int getVolumeHandling() { return volumeHandling; }
        public int getVolume() { return volume; }
        public int getVolumeMax() { return volumeMax; }
        public Bundle getExtras() { return extras; }
        public ProviderInfo getProvider() { return provider; }
        public boolean supportsControlCategory(String category) { return categories.contains(category); }
        public boolean matchesSelector(MediaRouteSelector selector) { return selector.matches(categories); }
        public void select() { instance.selectRoute(this); }
        public void requestSetVolume(int v) { volume = Math.max(0, Math.min(v, volumeMax)); }
        public void requestUpdateVolume(int delta) { requestSetVolume(volume + delta); }

        @Override
        public String toString() { return "RouteInfo{" + id + ", " + name + "}"; }
    }

    public static class RouteGroup extends RouteInfo {
        RouteGroup(ProviderInfo provider, String id, String name) {
            super(provider, id, name);
        }
    }

    public static final class ProviderInfo {
        final MediaRouteProvider provider;
        final List<RouteInfo> routes = new ArrayList<>();

        ProviderInfo(MediaRouteProvider provider) {
            this.provider = provider;
        }

        public MediaRouteProvider getProviderInstance() { return provider; }
        public String getPackageName() { return provider.getContext().getPackageName(); }
        public List<RouteInfo> getRoutes() { return new ArrayList<>(routes); }
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) { }
        public void onRouteUnselected(MediaRouter router, RouteInfo route) { }
        public void onRouteAdded(MediaRouter router, RouteInfo route) { }
        public void onRouteRemoved(MediaRouter router, RouteInfo route) { }
        public void onRouteChanged(MediaRouter router, RouteInfo route) { }
        public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) { }
        public void onProviderAdded(MediaRouter router, ProviderInfo provider) { }
        public void onProviderRemoved(MediaRouter router, ProviderInfo provider) { }
        public void onProviderChanged(MediaRouter router, ProviderInfo provider) { }
    }
}
