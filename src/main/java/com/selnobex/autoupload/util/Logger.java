package com.selnobex.autoupload.util;

import android.util.Log;

/**
 * Static log facade of the auto-upload module: writes "method: msg" to the Android log at the
 * given level ("INFO", "WARNING", "ERROR", anything else as debug).
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String level, String tag, String method, Throwable e) {
        log(level, tag, method, String.valueOf(e));
    }

    public static void log(String level, String tag, String method, String msg) {
        String line = method + ": " + msg;
        if ("ERROR".equals(level) || "SEVERE".equals(level)) {
            Log.e(tag, line);
        } else if ("WARNING".equals(level) || "WARN".equals(level)) {
            Log.w(tag, line);
        } else if ("INFO".equals(level)) {
            Log.i(tag, line);
        } else {
            Log.d(tag, line);
        }
    }
}
