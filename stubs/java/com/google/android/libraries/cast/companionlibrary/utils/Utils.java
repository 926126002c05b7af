// Stand-in for the Cast Companion Library's Utils (not served): time formatting, toasts, display size, MediaInfo <-> Bundle and queue arrays.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Utils {
    private Utils() { }

    public static String formatMillis(int millis) {
        int s = millis / 1000, h = s / 3600, m = (s / 60) % 60;
        s %= 60;
        return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
    }

    public static void showToast(Context context, int resourceId) {
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_LONG).show();
    }

    public static Point getDisplaySize(Context context) {
        Point p = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        return p;
    }

    /** The image at index level of the media's metadata, or null. */
    public static Uri getImageUri(MediaInfo info, int level) {
        MediaMetadata md = info.getMetadata();
        if (md != null && md.getImages().size() > level) return md.getImages().get(level).getUrl();
        return md != null && !md.getImages().isEmpty() ? md.getImages().get(0).getUrl() : null;
    }

    public static Bundle mediaInfoToBundle(MediaInfo info) {
        if (info == null) return null;
        Bundle b = new Bundle();
        b.putString("movie-urls", info.getContentId());
        b.putString("content-type", info.getContentType());
        b.putInt("stream-type", info.getStreamType());
        MediaMetadata md = info.getMetadata();
        if (md != null) {
            b.putInt("media-type", md.getMediaType());
            b.putBundle("fields", new Bundle(md.fields()));
            ArrayList<String> images = new ArrayList<>();
            for (WebImage img : md.getImages()) images.add(String.valueOf(img.getUrl()));
            b.putStringArrayList("images", images);
        }
        return b;
    }

    public static MediaInfo bundleToMediaInfo(Bundle b) {
        if (b == null) return null;
        MediaInfo.Builder builder = new MediaInfo.Builder(b.getString("movie-urls")).setStreamType(b.getInt("stream-type")).setContentType(b.getString("content-type"));
        if (b.containsKey("media-type")) {
            MediaMetadata md = new MediaMetadata(b.getInt("media-type"));
            Bundle fields = b.getBundle("fields");
            if (fields != null) for (String k : fields.keySet()) md.putString(k, fields.getString(k));
            ArrayList<String> images = b.getStringArrayList("images");
            if (images != null) for (String u : images) md.addImage(new WebImage(Uri.parse(u)));
            builder.setMetadata(md);
        }
        return builder.build();
    }

    /** The queued items followed by the new ones, as one array. */
    public static MediaQueueItem[] rebuildQueueAndAppend(List<MediaQueueItem> queued, MediaQueueItem[] added) {
        List<MediaQueueItem> all = new ArrayList<>(queued);
        all.addAll(Arrays.asList(added));
        return all.toArray(new MediaQueueItem[0]);
    }
}
