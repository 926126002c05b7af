// Stand-in for ExoPlayer 2 util.Util (not served): inferContentType(uri, extension) infers the content type.
package com.google.android.exoplayer2.util;

import android.net.Uri;

public final class Util {
    private Util() { }

    /** 0 DASH, 1 SmoothStreaming, 2 HLS, 3 other. */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension != null && !overrideExtension.isEmpty() ? "." + overrideExtension : String.valueOf(uri.getLastPathSegment());
        name = name.toLowerCase(java.util.Locale.ROOT);
        if (name.endsWith(".mpd") || name.endsWith("dash+xml")) return 0;
        if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest") || name.endsWith("vnd.ms-sstr+xml")) return 1;
        if (name.endsWith(".m3u8") || name.endsWith("mpegurl")) return 2;
        return 3;
    }
}
