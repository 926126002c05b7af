package com.selnobex.cache.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selnobex.cache.callback.ImageLoadListener;
import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The image loader's cache commands act on its image cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageWorkerTest {

    @Test
    public void clearingTheCacheDropsItsImages() {
        Application app = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache(new ImageCache.CacheParams(app, "thumbs"));
        ConnectorImageCache loader = new ConnectorImageCache(app, 100, 100, 50, 50);
        loader.setCache(cache);
        String url = "http://127.0.0.1/Photos/beach.jpg";
        cache.addBitmap(url, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), true, false);
        assertNotNull(cache.getBitmapFromMemory(url));

        loader.clearCacheAsync();

        assertTrue(DriveScreens.idleUntil(() -> cache.getBitmapFromMemory(url) == null, 2000));
    }

    @Test
    public void aDownloadTheDriveRefusesClosesItsConnection() throws Exception {
        ConnectorImageCache loader = new ConnectorImageCache(RuntimeEnvironment.getApplication(), 100, 100, 50, 50);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<Socket> answer = new FutureTask<>(() -> {
                Socket s = server.accept();
                BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                while (!request.readLine().isEmpty()) {
                }
                s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found".getBytes());
                return s;
            });
            new Thread(answer).start();

            assertFalse(loader.downloadTo("http://" + server.getInetAddress().getHostAddress() + ":"
                    + server.getLocalPort() + "/Photos/beach.jpg", new ByteArrayOutputStream(), null));

            try (Socket connection = answer.get(2, TimeUnit.SECONDS)) {
                connection.setSoTimeout(2000);
                // The app closing its end reads as end of stream (or a reset); an open one times out.
                try {
                    assertEquals(-1, connection.getInputStream().read());
                } catch (SocketException reset) {
                    // closed too
                }
            }
        }
    }

    @Test
    public void aLoadWhoseListenerWasCollectedStillCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectorImageCache loader = new ConnectorImageCache(app, 100, 100, 50, 50);
        loader.setCache(new ImageCache(new ImageCache.CacheParams(app, "slides")));
        File photo = new File(app.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        OnCompleteListener.LoadResult[] result = new OnCompleteListener.LoadResult[1];
        loader.addListener((url, loaded) -> result[0] = loaded);

        // Only the worker's weak reference holds the listener; the delivery waits for the main looper.
        ImageView view = new ImageView(app);
        WeakReference<ImageLoadListener> listener = loadWithOwnListener(loader, photo.getPath(), view);
        for (int i = 0; i < 50 && listener.get() != null; i++) {
            System.gc();
        }
        assertTrue(listener.get() == null);

        assertTrue(DriveScreens.idleUntil(() -> result[0] == OnCompleteListener.LoadResult.LOAD_OK, 2000));
        Reference.reachabilityFence(view);
    }

    private static WeakReference<ImageLoadListener> loadWithOwnListener(ConnectorImageCache loader, String path, ImageView view) {
        ImageLoadListener listener = new ImageLoadListener() {
            @Override
            public void setImage(Bitmap image, boolean fadein) {
            }

            @Override
            public void onError(Object loadTask, boolean notCached) {
            }

            @Override
            public void onProgressUpdate(int progress) {
            }
        };
        loader.loadImage(path, view, listener, false, false, false);
        return new WeakReference<>(listener);
    }
}
