// Stand-in for the Cast Companion Library's BaseCastManager under its obfuscated name e (not served).
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

public abstract class e {
    protected static e instance;
    protected Locale locale = Locale.getDefault();

    /** The cast manager made by f.a(Context, CastConfiguration); null before. */
    public static e a() { return instance; }

    /** Sets the locale used for captions. */
    public void a(Locale locale) { this.locale = locale; }
}
