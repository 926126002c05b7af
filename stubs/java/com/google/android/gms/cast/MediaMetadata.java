// Stand-in for Play-services cast's MediaMetadata (not served): a media type and string fields keyed by the cast metadata keys, plus images.
package com.google.android.gms.cast;

import android.os.Bundle;
import com.google.android.gms.common.images.WebImage;
import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    protected final int mediaType;
    protected final Bundle fields = new Bundle();
    protected final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) { this.mediaType = mediaType; }

    public int getMediaType() { return mediaType; }
    public void putString(String key, String value) { fields.putString(key, value); }
    public String getString(String key) { return fields.getString(key); }
    public void addImage(WebImage image) { images.add(image); }
    public List<WebImage> getImages() { return images; }
    public boolean hasImages() { return !images.isEmpty(); }
    public Bundle fields() { return fields; }
}
