package com.selnobex.seagatemedia.network.jni;

import android.content.Context;

import com.selnobex.sdrive.sdk.usercredentials.UserCredentialsClientJNI;

/**
 * Singleton class.
 * To communicate with JNI for user credentil functionality
 */
public class UserCredentialsClient {

    private static UserCredentialsClientJNI userCredentialsClientJNI;

    /** This lock is for the static userCredentialsClientJNI. */
    private static final Object mLock = new Object();

    /**
     * Must call close before context's become invalid
     *
     * @param context must not be null
     * @return the shared UserCredentialsClientJNI
     */
    public static synchronized UserCredentialsClientJNI getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored until close() clears
        // the instance.
        if (userCredentialsClientJNI == null) {
            synchronized (mLock) {
                if (userCredentialsClientJNI == null) {
                    userCredentialsClientJNI = new UserCredentialsClientJNI(context);
                }
            }
        }
        return userCredentialsClientJNI;
    }

    /**
     * This method must be called when this infrastructure is no longer needed
     */
    public static synchronized void close() {
        // Disposes the native side and clears the reference, so the next getInstance builds a new
        // client. Calling close again when nothing is held does nothing.
        synchronized (mLock) {
            if (userCredentialsClientJNI != null) {
                userCredentialsClientJNI.disposeNavive();
            }
            userCredentialsClientJNI = null;
        }
    }
}
