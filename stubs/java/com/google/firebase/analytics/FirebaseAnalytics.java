// Stand-in for Firebase Analytics (not served): keeps the collection switch, records no event.
// a(boolean) is the obfuscated setAnalyticsCollectionEnabled, a(String, Bundle) logEvent and
// a(String, String) setUserProperty.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public boolean isCollectionEnabled() {
        return collectionEnabled;
    }

    public void a(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void a(String name, Bundle params) {
    }

    public void logEvent(String name, Bundle params) {
    }

    public void a(String name, String value) {
    }
}
