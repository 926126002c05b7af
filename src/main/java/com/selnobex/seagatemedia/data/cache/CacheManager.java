package com.selnobex.seagatemedia.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.selnobex.cache.DelegatingLogger;
import com.selnobex.cache.callback.Logger;
import com.selnobex.cache.file.FileCache;
import com.selnobex.cache.file.FileCache2;
import com.selnobex.cache.image.ImageCache;
import com.selnobex.cache.image.ImageCache2;
import com.selnobex.cache.memory.MemoryCache;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;

/**
 * Creates and manages the application caches
 * 
 */
public class CacheManager {


    /**
     * Register the caching logger
     * 
     * @param logger
     */
    public static void registerListener(Logger logger) {
        DelegatingLogger.getInstance().setDelegate(logger);
    }

    /**
     * Create cache configuration
     * In memory cache
     * 
     * @param key
     * @return
     */
    public static MemoryCache createConfig(final String key) {
        MemoryCache config = new MemoryCache(key, 10);
        return config;
    }

    /**
     * Create and initialise the cache for images
     * 
     * @param context
     * @param dispMetrics
     * @param key
     * @return
     */
    public static ConnectorImageCache createImageCache(final Context context, final DisplayMetrics dispMetrics, String key) {

        final int height = dispMetrics.heightPixels;
        final int width = dispMetrics.widthPixels;

        boolean isLowMem = MediaUtils2.isLowMemoryDevice(context);
        boolean isGalaxyS5Mini = MediaUtils2.isSamsungGalaxyS5Mini();
        // The full image size is the longer screen side halved, or divided by three on low-memory
        // devices or the model checked above. For example, 1920x1080 gives 960, or 640.
        final int longest = (height > width ? height : width) / (isLowMem || isGalaxyS5Mini ? 3 : 2);

        // The thumbnail size is always a sixth of the longer side, so 1920 gives 320.
        final int thumb = (height > width ? height : width) / (6);

        ImageCache.CacheParams cacheParams = new ImageCache.CacheParams(context, key);

        if (isLowMem) { // If low memory, use more conservative settings
            // The memory cache takes 20% of the app's memory here and 25% otherwise.
            cacheParams.setMemCacheSizePercent(context, 0.20f);
            // Use 16-bit instead of 24-bit color
            cacheParams.bitmapConfig = Bitmap.Config.RGB_565;
            // Turn dithering on
            cacheParams.dither = true;

        } else {
            cacheParams.setMemCacheSizePercent(context, 0.25f);
        }

        // Compute disk cache size in bytes
        final int diskCacheSize = imageCacheSize(context, 400 * 1024 * 1024, 15); // 400 * 1024 * 1024 = 400 MB
        cacheParams.diskCacheSize = diskCacheSize;

        ConnectorImageCache imageCache = new ConnectorImageCache(context, longest, longest, thumb, thumb);
        imageCache.setCache(new ImageCache(cacheParams));
        // Created disabled. initCaches registers the cache and then calls init() on it.
        imageCache.setEnabled(false);
        return imageCache;
    }

    /**
     * Create a file cache manager
     * 
     * @param context
     * @param key
     * @return
     */
    public static ConnectorFileCache createFileCache(final Context context, String key) {

        FileCache.CacheParams cacheParams = new FileCache.CacheParams(context, key);

        // Compute disk cache size in bytes
        final int diskCacheSize = fileCacheSize(context, 100 * 1024 * 1024, 10); // 100 MB, or 10% of the available space if less
        // 100 MB is 104,857,600 bytes. If less space is available, 10% of the available space is
        // used instead.
        cacheParams.maxSize = diskCacheSize;

        ConnectorFileCache fileCache = new ConnectorFileCache(context);
        fileCache.setCache(new FileCache(cacheParams));
        return fileCache;
    }

    /**
     * Create the memory, image and file caches for the current source key
     * and register them.
     * An empty source key or one containing "null" uses the "local" caches.
     */
    public static void initCaches() {
        Context context = ServiceLocator.get(SMApplication.class).getApplicationContext(); // Application context
        BusinessManager business = ServiceLocator.get(BusinessManager.class);

        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();

        // The memory cache keeps the raw key. The image and file caches swap an empty key for
        // "local".
        String key = business.appState.getSourceKey();
        // Create memory cache config
        MemoryCache config = createConfig(key);
        ServiceLocator.register(MemoryCache.class, config);


        String imageKey = key;
        // Any key containing the text "null" also maps to "local", not just a null or empty key.
        // TextUtils.isEmpty covers the null case.
        if (TextUtils.isEmpty(imageKey) || imageKey.contains("null")) {
            imageKey = "local";
        }
        // Create image cache
        ConnectorImageCache imageCache = createImageCache(context, dispMetrics, imageKey);
        ServiceLocator.register(ConnectorImageCache.class, imageCache);
        imageCache.init();

        // Create file cache
        String fileKey = key;
        if (TextUtils.isEmpty(fileKey) || fileKey.contains("null")) {
            fileKey = "local";
        }
        ConnectorFileCache fileCache = createFileCache(context, fileKey);
        ServiceLocator.register(ConnectorFileCache.class, fileCache);
        fileCache.init();
    }

    /**
     * Clear old cache and re-create new entries if needed
     */
    public static void refreshCaches() {

        ConnectorImageCache imageCache = ServiceLocator.get(ConnectorImageCache.class);
        BusinessManager business = ServiceLocator.get(BusinessManager.class);
        // Caches are rebuilt only when the current source key differs from the key the image cache
        // was built with.
        if (!imageCache.getSourceKey().equals(business.appState.getSourceKey())) { // New source is being used
            // Clear cached data
            MemoryCache memory = ServiceLocator.get(MemoryCache.class);
            // Order: close the memory cache, restart both disk caches with clear-on-start, then
            // build and register new caches for the new key.
            stopConfig(memory);
            startImageCache(ServiceLocator.get(ConnectorImageCache.class));
            startFileCache(ServiceLocator.get(ConnectorFileCache.class));

            initCaches();
        }

    }

    /**
     * Size of the image disk cache: the desired size, or the given percentage
     * of the usable space if less than the desired size is usable.
     * 
     * @param context
     * @param desiredSize
     * @param percentageEnforced
     * @return
     */
    private static int imageCacheSize(Context context, int desiredSize, int percentageEnforced) {
        // Both size helpers measure the image cache's external cache directory, including the one
        // for the file cache.
        File dir = ImageCache.getExternalCacheDir(context);

        long usable = ImageCache.getUsableSpace(dir);
        long size = desiredSize;
        if (usable < size) {
            // Less than the desired size is usable: use a percentage of it
            return (int) (usable * percentageEnforced / 100L);
        } else {
            return (int) size;
        }
    }


    private static int fileCacheSize(Context context, int desiredSize, int percentageEnforced) {
        File dir = ImageCache.getExternalCacheDir(context);

        // Unlike the image cache, this size is based on FileCache's available bytes rather than
        // usable space.
        long usable = FileCache.getAvailableBytes(dir);
        long size = desiredSize;
        if (usable < size) {
            // Less than the desired size is available: use a percentage of it
            return (int) (usable * percentageEnforced / 100L);
        } else {
            return (int) size;
        }
    }

    /**
     * **********************
     * Starting and Stopping
     */
    public static void startImageCache(ImageCache2 cache) {
        // The flag is set before initDiskCache so that it is in place when the disk cache opens.
        cache.setClearOnStart(true);
        cache.initDiskCache();
        cache.flush();
    }

    public static void startFileCache(FileCache2 cache) {
        cache.setClearOnStart(true);
        cache.initDiskCache();
        cache.flush();
    }


    public static void trimImageCache(ImageCache2 cache) {
        cache.clearDiskEntries();
    }


    public static void trimFileCache(FileCache2 cache) {
        cache.clearDiskEntries();
    }

    /**
     * stopConfig closes the memory cache, while startConfig only clears it.
     */
    public static void stopConfig(MemoryCache config) {
        config.close();
    }


    public static void startConfig(MemoryCache config) {
        config.clear();
    }

}
