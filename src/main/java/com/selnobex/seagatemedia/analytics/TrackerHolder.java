/*
 * Holds a primary and a secondary analytics Tracker through plain setters and getters; each getter
 * returns null until its setter has been called.
 */
package com.selnobex.seagatemedia.analytics;

import com.google.android.gms.analytics.Tracker;

public class TrackerHolder {
    private Tracker primaryTracker;

    private Tracker secondaryTracker;

    public void setPrimaryTracker(Tracker tracker) {
        primaryTracker = tracker;
    }

    public void setSecondaryTracker(Tracker tracker) {
        secondaryTracker = tracker;
    }

    public Tracker getPrimaryTracker() {
        return primaryTracker;
    }

    public Tracker getSecondaryTracker() {
        return secondaryTracker;
    }
}
