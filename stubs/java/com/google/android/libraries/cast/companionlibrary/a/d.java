// Stand-in for the Cast Companion Library's Utils under its obfuscated name a.d (not served): MediaInfo to Bundle.
package com.google.android.libraries.cast.companionlibrary.a;

import android.os.Bundle;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.utils.Utils;

public final class d {
    private d() { }

    public static Bundle a(MediaInfo info) { return Utils.mediaInfoToBundle(info); }

    /** The queued items followed by the new ones, as one array. */
    public static com.google.android.gms.cast.MediaQueueItem[] a(java.util.List<com.google.android.gms.cast.MediaQueueItem> queued, com.google.android.gms.cast.MediaQueueItem[] added) {
        java.util.List<com.google.android.gms.cast.MediaQueueItem> all = new java.util.ArrayList<>(queued);
        all.addAll(java.util.Arrays.asList(added));
        return all.toArray(new com.google.android.gms.cast.MediaQueueItem[0]);
    }
}
