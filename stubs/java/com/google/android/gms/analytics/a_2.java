// Stand-in for GoogleAnalytics (Play services, obfuscated name, not served): a(Context) getInstance,
// b(boolean) setAppOptOut, a(String) newTracker, a(int) setLocalDispatchPeriod. Sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class a_2 {
    private static a_2 instance;
    private boolean optOut;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void b(boolean optOut) {
        this.optOut = optOut;
    }

    public boolean isOptOut() {
        return optOut;
    }

    public Tracker a(String trackingId) {
        return new Tracker();
    }

    public void a(int dispatchPeriodSeconds) {
    }
}
