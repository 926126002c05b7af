// Stand-in for GoogleAnalytics (Play services, not served): keeps the app opt-out switch. Sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean optOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    public boolean getAppOptOut() {
        return optOut;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int dispatchPeriodSeconds) {
    }
}
