// Stand-in for the Cast Companion Library's FetchBitmapTask (not served): downloads and decodes one image off the main thread.
package com.google.android.libraries.cast.companionlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {
    private final int preferredWidth, preferredHeight;

    public FetchBitmapTask(int preferredWidth, int preferredHeight, boolean allowedToScale) {
        this.preferredWidth = preferredWidth;
        this.preferredHeight = preferredHeight;
    }

    public FetchBitmapTask() { this(0, 0, false); }

    public void execute(Uri uri) { executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri); }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris.length != 1 || uris[0] == null) return null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uris[0].toString()).openConnection();
            conn.setDoInput(true);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
