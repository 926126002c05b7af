// Stand-in for Connect SDK's Util (not served): posts listener results on the main thread.
package com.connectsdk.core;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ErrorListener;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

public final class Util {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Util() {
    }

    public static void runOnUI(Runnable runnable) { handler.post(runnable); }

    public static void runInBackground(Runnable runnable) { new Thread(runnable).start(); }

    public static <T> void postSuccess(final ResponseListener<T> listener, final T object) {
        if (listener == null) return;
        runOnUI(new Runnable() {
            @Override
            public void run() { listener.onSuccess(object); }
        });
    }

    public static void postError(final ErrorListener listener, final ServiceCommandError error) {
        if (listener == null) return;
        runOnUI(new Runnable() {
            @Override
            public void run() { listener.onError(error); }
        });
    }
}
