package com.selnobex.cache.image;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.selnobex.seagatemedia.DriveScreens;
import com.selnobex.seagatemedia.data.cache.ConnectorImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
