// Stand-in for Play-services cast's CastMediaControlIntent under its obfuscated name f (not served): the media-route category of cast receivers.
package com.google.android.gms.cast;

public final class f {
    /** Category of every cast receiver; the stand-in device runs any receiver app, so the id is not part of it. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private f() {
    }

    public static String a(String applicationId) { return CATEGORY_CAST; }
}
