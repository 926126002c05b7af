// Stand-in for Google Analytics' HitBuilders (Play services, not served): builds the hit map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        protected final Map<String, String> map = new HashMap<>();

        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String value) {
            map.put("&cd" + index, value);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setCustomMetric(int index, float value) {
            map.put("&cm" + index, String.valueOf(value));
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            map.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            map.put("&ev", String.valueOf(value));
            return this;
        }
    }
}
