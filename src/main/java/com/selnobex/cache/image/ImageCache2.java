package com.selnobex.cache.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selnobex.cache.callback.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * An image loader over an ImageCache that fetches missing images itself (downloadTo) and scales
 * them down to the full-screen size. Disabling it turns the disk cache off; scrolling pauses the
 * loads; clear-on-start empties the disk cache when it is opened.
 */
public abstract class ImageCache2 extends ImageWorker {

    private final Context context;
    private final int fullWidth;
    private final int fullHeight;
    private ImageCache cache;
    private boolean clearOnStart;

    protected ImageCache2(Context context, int fullWidth, int fullHeight, int thumbWidth, int thumbHeight) {
        super(context);
        this.context = context;
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
    }

    /** Writes the image of key to out, reporting progress in percent; false when it can't. */
    public abstract boolean downloadTo(String key, OutputStream out, ProgressListener progress);

    /** Whether images can be fetched now (a network is up). */
    public abstract boolean canDownload();

    @Override
    protected Bitmap processBitmap(Object data, ProgressListener listener, boolean cacheInDisk) {
        if (!canDownload()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!downloadTo(String.valueOf(data), out, listener)) {
            return null;
        }
        byte[] bytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /** Loads an image of the phone (a path, not an http address). */
    @Override
    protected Bitmap downloadBitmap(String path, boolean cacheInDisk) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private int sampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (fullWidth > 0 && fullHeight > 0
                && options.outWidth / (sample * 2) >= fullWidth && options.outHeight / (sample * 2) >= fullHeight) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public boolean isMemoryLow() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info.lowMemory;
    }

    public void setCache(ImageCache cache) {
        this.cache = cache;
        setImageCache(cache);
    }

    /** The key of the source (drive) whose images this cache holds. */
    public String getSourceKey() {
        return cache == null ? null : cache.getConfig().uniqueName;
    }

    public void setEnabled(boolean enabled) {
        if (cache != null) {
            cache.getConfig().diskCacheEnabled = enabled;
        }
    }

    public void setClearOnStart(boolean clearOnStart) {
        this.clearOnStart = clearOnStart;
    }

    public void setActive(boolean active) {
        setExitTasksEarly(!active);
    }

    public void setScrolling(boolean scrolling) {
        setPauseWork(scrolling);
    }

    public void init() {
        initDiskCache();
    }

    protected void ensureOpen() {
        if (cache != null) {
            cache.initDiskCache();
        }
    }

    /** Opens the disk cache, emptied first when clear-on-start is set. */
    @Override
    public void initDiskCache() {
        if (cache != null && clearOnStart) {
            cache.clearCache();
        }
        ensureOpen();
    }

    public void flush() {
        if (cache != null) {
            cache.flush();
        }
    }

    public void clearDiskEntries() {
        if (cache != null) {
            cache.clearCache();
        }
    }

    public void trimMemory(int level) {
        if (cache != null) {
            cache.trimMemory(level);
        }
    }

    public void load(String url, ImageView imageView, int placeHolderRes) {
        loadImage(url, imageView, placeHolderRes);
    }

    public void load(String url, ImageView imageView, int placeHolderRes, boolean useAnimation) {
        loadImage(url, imageView, placeHolderRes, useAnimation);
    }

    public void loadThumbnail(String url, ImageView imageView, int placeHolderRes, boolean useAnimation) {
        loadImage(url, imageView, placeHolderRes, useAnimation);
    }

    public void addListener(OnCompleteListener listener) {
        setLoadListener(listener);
    }

    /** Stops every load under way. */
    public void cancel() {
        cancelAllTasks();
    }

    /** Lets loads run again after an early exit. */
    public void reset() {
        setExitTasksEarly(false);
    }

    /** Resumes loads paused by scrolling. */
    public void resume() {
        setPauseWork(false);
    }
}
