/*
 * Keeps a static list of live activities shared across threads so that finishAll can close them
 * all; every change to activityStack goes through its own lock.
 */
package com.selnobex.seagatemedia.ui.activities2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActivityStack {

    private static List<Activity> activities = new Vector<>();
    private static final List<Activity> activityStack = new Vector<Activity>();

    public static void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }


    /**
     * Removes the activity.
     *
     * @param activity the activity
     */
    public static void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * Finish all.
     */
    public static void finishAll() {
        // Iterates over a copy so removing entries does not disturb the loop, and holding the lock
        // keeps other threads from adding or removing meanwhile; removeActivity re-enters the same
        // lock, which Java monitors allow.
        synchronized (activityStack) {
            List<Activity> tmpActivityStack = new ArrayList<>(activityStack);
            for (Activity activity : tmpActivityStack) {
                removeActivity(activity);
                activity.finish();
            }
        }
    }
}
