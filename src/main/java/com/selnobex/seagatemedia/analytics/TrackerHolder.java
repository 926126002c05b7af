package com.selnobex.seagatemedia.analytics;

/**
 * Holds two references of the same type side by side. Each getter returns null until its setter
 * has run, and a later set replaces the earlier value.
 */
public class TrackerHolder {
    private com.google.android.gms.analytics.d primaryTracker;

    private com.google.android.gms.analytics.d secondaryTracker;

    public void setPrimaryTracker(com.google.android.gms.analytics.d tracker) {
        primaryTracker = tracker;
    }

    public void setSecondaryTracker(com.google.android.gms.analytics.d tracker) {
        secondaryTracker = tracker;
    }

    public com.google.android.gms.analytics.d getPrimaryTracker() {
        return primaryTracker;
    }

    public com.google.android.gms.analytics.d getSecondaryTracker() {
        return secondaryTracker;
    }
}
