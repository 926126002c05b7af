/*
 * Registry of live ResponsibleRoofThread objects, shared through a lazily created instance.
 * Threads add and remove themselves with manageThread and unmanageThread; reset calls process on
 * each listed thread so that waiting ones stop and unregister.
 */
package com.selnobex.seagatemedia.network.jni;

import java.util.ArrayList;
import java.util.List;

/**
 * A manager tells every thread to finish executing and make sure every thread is unregistered.
 */
public class RoofThreadManager {

    private static RoofThreadManager mThreadManager;

    private final static Object mLock = new Object();

    private final List<ResponsibleRoofThread> mThreadList;

    public synchronized static RoofThreadManager getInstance() {
        if (mThreadManager == null) {
            mThreadManager = new RoofThreadManager();
        }

        return mThreadManager;
    }

    public RoofThreadManager() {
        mThreadList = new ArrayList<ResponsibleRoofThread>();
    }

    public void manageThread(ResponsibleRoofThread thread) {
        synchronized (mLock) {
            mThreadList.add(thread);
        }
    }

    public void unmanageThread(ResponsibleRoofThread thread) {
        synchronized (mLock) {
            mThreadList.remove(thread);
        }
    }

    public void reset() {

        synchronized (mLock) {
            // Holding mLock for the whole loop makes a thread's own unmanageThread wait until
            // every thread has been signalled.
            for (ResponsibleRoofThread thread : mThreadList) {
                thread.process();
            }
        }
    }
}
