// Stand-in for the Cast Companion Library's Utils under its obfuscated name a.d (not served): MediaInfo to Bundle.
package com.google.android.libraries.cast.companionlibrary.a;

import android.os.Bundle;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

public final class d {
    private d() { }

    public static Bundle a(MediaInfo info) { return Utils.mediaInfoToBundle(info); }
}
