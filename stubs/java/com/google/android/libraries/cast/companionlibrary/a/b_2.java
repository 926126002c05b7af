// Stand-in for the Cast Companion Library's LogUtils under its obfuscated name a.b_2 (not served): log tags and android.util.Log calls.
package com.google.android.libraries.cast.companionlibrary.a;

import android.util.Log;

public final class b_2 {
    private b_2() { }

    public static String a(Class<?> cls) { return "ccl_" + cls.getSimpleName(); }

    public static void a(String tag, String message) { Log.d(tag, message); }

    public static void b(String tag, String message, Throwable t) { Log.e(tag, message, t); }
}
