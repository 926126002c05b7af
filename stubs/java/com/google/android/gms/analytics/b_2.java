// Stand-in for Google Analytics' HitBuilders under its obfuscated name (not served): b_3 is the
// EventBuilder (a category, b action, c label, a(long) value, a(int, String) custom dimension, a(int, float) custom metric, a() build),
// a_2 the ScreenViewBuilder.
package com.google.android.gms.analytics;

import java.util.Map;

public class b_2 extends HitBuilders {

    public static class b_3 extends HitBuilders.EventBuilder {
        public b_3 a(String category) {
            setCategory(category);
            return this;
        }

        public b_3 b(String action) {
            setAction(action);
            return this;
        }

        public b_3 c(String label) {
            setLabel(label);
            return this;
        }

        public b_3 a(long value) {
            setValue(value);
            return this;
        }

        public b_3 a(int index, String value) {
            setCustomDimension(index, value);
            return this;
        }

        public b_3 a(int index, float value) {
            setCustomMetric(index, value);
            return this;
        }

        public Map<String, String> a() {
            return build();
        }
    }

    public static class a_2 extends HitBuilders.ScreenViewBuilder {
        public Map<String, String> a() {
            return build();
        }
    }
}
