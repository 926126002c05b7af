// Stand-in for the Cast Companion Library's LogUtils (not served): log tags and android.util.Log calls.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.util.Log;

public final class LogUtils {
    private LogUtils() { }

    public static String makeLogTag(Class<?> cls) { return "ccl_" + cls.getSimpleName(); }
    public static String getLogTag(Class<?> cls) { return makeLogTag(cls); }
    public static void LOGD(String tag, String message) { Log.d(tag, message); }
    public static void LOGE(String tag, String message) { Log.e(tag, message); }
    public static void LOGE(String tag, String message, Throwable t) { Log.e(tag, message, t); }
}
