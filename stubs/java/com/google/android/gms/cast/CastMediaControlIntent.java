// Stand-in for Play-services cast's CastMediaControlIntent (not served): the media-route category of cast receivers.
package com.google.android.gms.cast;

public final class CastMediaControlIntent {
    /** Category of every cast receiver; the stand-in device runs any receiver app, so the id is not part of it. */
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) { return CATEGORY_CAST; }
}
