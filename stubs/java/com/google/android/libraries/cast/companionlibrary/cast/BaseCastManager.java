// Stand-in for the Cast Companion Library's BaseCastManager (not served).
package com.google.android.libraries.cast.companionlibrary.cast;

import java.util.Locale;

public abstract class BaseCastManager {
    protected static BaseCastManager instance;
    protected Locale locale = Locale.getDefault();

    /** The cast manager made by VideoCastManager.initialize(Context, CastConfiguration); null before. */
    public static BaseCastManager getCastManager() { return instance; }

    /** Sets the locale used for captions. */
    public void setLocale(Locale locale) { this.locale = locale; }
}
