// Stand-in for mediarouter-v7's MediaRouteDescriptor (not served): what a provider says about one route.
package android.support.v7.media;

import android.content.IntentFilter;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public final class MediaRouteDescriptor {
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
    final List<IntentFilter> controlFilters = new ArrayList<>();

    MediaRouteDescriptor(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public static final class Builder {
        private final MediaRouteDescriptor d;

        public Builder(String id, String name) {
            d = new MediaRouteDescriptor(id, name);
        }

        public Builder setDescription(String description) { d.description = description; return this; }
        public Builder addControlFilters(java.util.Collection<IntentFilter> filters) { d.controlFilters.addAll(filters); return this; }
        public Builder addControlFilter(IntentFilter filter) { d.controlFilters.add(filter); return this; }
        public Builder setPlaybackType(int type) { d.playbackType = type; return this; }
        public Builder setPlaybackStream(int stream) { return this; }
        public Builder setVolumeHandling(int handling) { d.volumeHandling = handling; return this; }
        public Builder setVolumeMax(int max) { d.volumeMax = max; return this; }
        public Builder setVolume(int volume) { d.volume = volume; return this; }
        public Builder setDeviceType(int type) { d.deviceType = type; return this; }
        public Builder setEnabled(boolean enabled) { d.enabled = enabled; return this; }
        public Builder setExtras(Bundle extras) { d.extras = extras; return this; }
        public MediaRouteDescriptor build() { return d; }
    }
}
