/*
 * Caches bitmaps in two tiers: an in-memory LruCache whose size is counted in bitmap bytes, and a
 * DiskLruCache kept in an "ic-<uniqueName>" directory under a cache root on external or internal
 * storage. Disk entries are keyed by the MD5 hex of the caller's identifier and hold the bitmap
 * compressed with the configured format and quality. initDiskCache measures the other "ic-"
 * directories under the root to size this cache, opens it and registers this object as its
 * SpaceReclaimer, whose reclaim shrinks another "ic-" cache. The lock object guards the disk
 * cache, and disk reads block until initDiskCache has run, either from the constructor when
 * initDiskOnCreate is set or from an explicit call.
 */
package com.selnobex.cache.image;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;

import com.selnobex.cache.DelegatingLogger;
import com.selnobex.cache.DiskLruCache;
import com.selnobex.cache.Platform;
import com.selnobex.cache.callback.SpaceReclaimer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.logging.Level;

public class ImageCache implements SpaceReclaimer {

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Shared and mutable: initDiskCache writes actualDiskCacheSize into it and sets diskCacheDir
     * to null when opening fails.
     */
    private CacheParams config;

    // Lru cache stuff
    private DiskLruCache diskCache;
    /**
     * Stays null when memoryCacheEnabled is false, so every memory method checks for null first.
     */
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Monitor for diskCache, initializing and the wait/notify hand-off between initDiskCache and
     * getBitmapFromDiskCache.
     */
    private final Object lock = new Object();
    /**
     * Starts true, so getBitmapFromDiskCache blocks until initDiskCache sets it to false and calls
     * notifyAll.
     */
    private boolean initializing = true;
    /**
     * Latest measurement of the cache root, refreshed by initDiskCache and clearDiskEntries, and
     * read by evictDiskBytes.
     */
    private DiskUsage diskUsage;
    private static String cachePath = null;

    public ImageCache(CacheParams config) {
        applyConfig(config);
    }

    private void applyConfig(CacheParams config) {
        this.config = config;

        // Init the memory cache
        if (this.config.memoryCacheEnabled) {
            // maxSize is in bytes because sizeOf returns bitmap byte counts; with the default 5
            // MB, five 512x512 ARGB_8888 bitmaps (512*512*4 = 1,048,576 bytes each) fill it.
            memoryCache = new LruCache<String, Bitmap>(this.config.memCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return sizeOfEntry(key, bitmap);
                }

                protected int sizeOfEntry(String key, Bitmap bitmap) {
                    return getBitmapSize(bitmap);
                }
            };
        }

        // Without this flag the disk cache stays unopened and disk reads wait until someone calls
        // initDiskCache.
        if (config.initDiskOnCreate) {
            initDiskCache();
        }
    }

    public CacheParams getConfig() {
        return config;
    }

    /**
     * Safe to call again: the size is recomputed on every call, but a new DiskLruCache is opened
     * only if none is open.
     */
    public void initDiskCache() {
        // Set up disk cache
        synchronized (lock) {
            // Measure the cache root and derive the size available for this cache.
            diskUsage = getDiskUsage(new File(config.cacheRootPath));
            // Bytes of this cache's own directory, or 0 on a first run when the directory has not
            // been measured yet.
            long old_entry_size = getEntrySize(config.diskCacheDirName, diskUsage);
            // Total bytes under the root (root files plus every "ic-" directory, journals
            // excluded) minus this cache's own directory, i.e. what everything else uses.
            long free_space = diskUsage.getSize() - old_entry_size;

            // Example: diskCacheSize 10 MB and 4 MB used by others gives actualDiskCacheSize 6 MB;
            // if neither branch applies, actualDiskCacheSize keeps the value it already had (10 MB
            // by default).
            if (config.diskCacheSize > free_space) {
                config.actualDiskCacheSize = (int) (config.diskCacheSize - free_space);
            } else if (config.diskCacheSize > 10240 * 1024) {
                // Caps at 10,485,760 bytes (10 MB) when the request is larger but others use less
                // than it.
                config.actualDiskCacheSize = 10240 * 1024;
            }

            if (diskCache == null || diskCache.isClosed()) {
                File diskCacheDir = config.diskCacheDir;
                // diskCacheDir is set to null after a failed open, so later calls skip opening.
                if (config.diskCacheEnabled && diskCacheDir != null) {
                    if (!diskCacheDir.exists()) {
                        diskCacheDir.mkdirs();
                    }
                    // If the device has no more usable space than the wanted size, diskCache stays
                    // null and disk add/get calls do nothing or return null.
                    if (getUsableSpace(diskCacheDir) > config.actualDiskCacheSize) {
                        try {
                            // Version 1 with one value per entry; every stream index used here is
                            // 0.
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, config.actualDiskCacheSize);
                            diskCache.setReclaimer(this);
                        } catch (IOException e) {
                            config.diskCacheDir = null;
                            DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "initDiskCache - " + e);
                        }
                    }
                }
            }
            // Reached whether or not the open succeeded, so waiting readers are always released;
            // with no cache they get null.
            initializing = false;
            lock.notifyAll();
        }
    }

    /**
     * Adds a bitmap to the memory and/or disk cache.
     *
     * @param data   Unique identifier for the bitmap to store
     * @param bitmap The bitmap to store
     */
    public void addBitmap(String data, Bitmap bitmap, boolean addToMemory, boolean addToDiskCache) {
        // A null identifier or bitmap is ignored without error.
        if (data == null || bitmap == null) {
            return;
        }

        // Add to memory cache
        if (addToMemory && memoryCache != null && memoryCache.get(data) == null) {
            memoryCache.put(data, bitmap);
        }

        if (!addToDiskCache) {
            return;
        }

        // Does not wait for initialization: before initDiskCache runs, diskCache is null and the
        // disk write is skipped.
        synchronized (lock) {
            // Add to disk cache
            if (diskCache != null) {
                final String key = hashKeyForDisk(data);
                OutputStream out = null;
                try {
                    // An existing entry is never rewritten; its stream is only closed to release
                    // the snapshot.
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot == null) {
                        final DiskLruCache.Editor editor = diskCache.edit(key);
                        if (editor != null) {
                            out = editor.newOutputStream(0);

                            // Compression runs inside the lock, so concurrent disk reads wait for
                            // it to finish.
                            bitmap.compress(config.compressFormat, config.compressQuality, out);
                            editor.commit();
                            out.close();
                        }
                    } else {
                        snapshot.getInputStream(0).close();
                    }
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "addBitmapToCache - " + e);
                } catch (Exception e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "addBitmapToCache - " + e);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromMemory(String data) {
        // Returns null when the memory tier is disabled or the identifier is absent; the disk is
        // never read here.
        if (memoryCache != null) {
            final Bitmap memBitmap = memoryCache.get(data);
            if (memBitmap != null) {
                return memBitmap;
            }
        }
        return null;
    }

    /**
     * Reads a bitmap from the disk cache, waiting until the disk cache is initialized.
     *
     * @param data        Unique identifier for which item to get
     * @param reuseBitmap Bitmap whose memory may be reused for decoding, or null
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmapFromDiskCache(String data, Bitmap reuseBitmap) {
        // Hashed outside the lock; a null identifier throws NullPointerException inside
        // hashKeyForDisk.
        final String key = hashKeyForDisk(data);

        synchronized (lock) {
            // Looping re-checks the flag after spurious wakeups; an interrupt is swallowed and the
            // wait continues.
            while (initializing) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }

            Bitmap bitmap = null;
            InputStream in = null;
            if (diskCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        in = snapshot.getInputStream(0);
                    }
                    if (in != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = getConfig().bitmapConfig;
                        options.inDither = getConfig().dither;

                        // inBitmap is set only when Platform.hasKitKat() is true; inSampleSize 1
                        // decodes at full size into the reused memory.
                        if (reuseBitmap != null && Platform.hasKitKat()) {
                            options.inBitmap = reuseBitmap;
                            options.inSampleSize = 1;
                            boolean failedToReuseBitmap = false;
                            try {
                                bitmap = BitmapFactory.decodeStream(in, null, options);
                            } catch (Exception e) {
                                failedToReuseBitmap = true;
                            }
                            // The first stream is partly consumed by the failed decode, so the
                            // entry is fetched again and decoded into a new bitmap without
                            // inBitmap.
                            if (failedToReuseBitmap) {
                                DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "Failed to reuse bitmap!");
                                options = new BitmapFactory.Options();
                                options.inPreferredConfig = getConfig().bitmapConfig;
                                options.inDither = getConfig().dither;
                                in.close();
                                snapshot = diskCache.get(key);
                                in = snapshot != null ? snapshot.getInputStream(0) : null;
                                if (in != null) {
                                    bitmap = BitmapFactory.decodeStream(in, null, options);
                                }
                            } else {
                                DelegatingLogger.getInstance().log("ImageCache", Level.INFO, "Succesfully reused bitmap!");
                            }
                        } else {
                            bitmap = BitmapFactory.decodeStream(in, null, options);
                        }
                    }
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "getBitmapFromDiskCache - " + e);
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
            // Null when there is no disk cache, the key is missing, or an IOException occurred.
            return bitmap;
        }
    }

    /**
     * @param data Unique identifier for which item to get
     * @return The bitmap if found in cache, null otherwise
     */
    public Bitmap getBitmap(String data) {
        // When the memory tier is nearly full, one entry is removed and its bitmap is handed over
        // as the decode target; if reuse succeeds, that same object is refilled with the new
        // image.
        Bitmap curBitmap = freeMemoryEntry();
        return getBitmapFromDiskCache(data, curBitmap);
    }

    // Removes and returns one memory entry when less than 10% of the memory cache is free.
    public Bitmap freeMemoryEntry() {
        // Example: maxSize 5,242,880 bytes gives a threshold of 524,288; at size 4,800,000 only
        // 442,880 bytes are free, so one entry is removed.
        if (memoryCache != null && memoryCache.maxSize() - memoryCache.size() < memoryCache.maxSize() * 10 / 100) {
            // Takes the first key of the snapshot, which LruCache orders from least to most
            // recently used; an empty cache returns null.
            for (String key : memoryCache.snapshot().keySet()) {
                return memoryCache.remove(key);
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Clears both the memory and disk cache associated with this ImageCache object. Note that
     * this includes disk access so this should not be executed on the main/UI thread.
     */
    public void clearCache() {
        if (memoryCache != null) {
            memoryCache.evictAll();
        }

        synchronized (lock) {
            if (diskCache != null && !diskCache.isClosed()) {
                // The nested initDiskCache call sets this back to false before the lock is
                // released; the lock is reentrant, so that nested synchronized block does not
                // deadlock.
                initializing = true;
                try {
                    diskCache.delete();
                    // Also deletes the sibling "ic-" caches of other ImageCache instances under
                    // the same root.
                    clearDiskEntries();
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "clearCache - " + e);
                }
                diskCache = null;
                // Reopens an empty cache right away so later adds and reads keep working.
                initDiskCache();
            }
        }
    }

    private void clearDiskEntries() {
        diskUsage = getDiskUsage(new File(config.cacheRootPath));
        for (Map.Entry<File, Long> block : diskUsage.getFiles().entrySet()) {
            // Every measured directory except this cache's own and any named "http" is deleted; if
            // this cache's name is "http", nothing is deleted.
            if (!config.diskCacheDirName.equals(block.getKey().getName()) && !config.diskCacheDirName.equals("http") && !block.getKey().getName().equals("http")) {
                try {
                    DiskLruCache.deleteFile(block.getKey());
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log(Level.SEVERE, "ImageCache", e);
                }
            }
        }
        // Measured again so later size calculations do not count the deleted directories.
        diskUsage = getDiskUsage(new File(config.cacheRootPath));
    }

    /**
     * level is the percentage of the memory tier to free. Example: maxSize 5,242,880 and level 40
     * leave remaining = 5,242,880 - 2,097,152 = 3,145,728 bytes, and entries are trimmed only if
     * size exceeds that.
     */
    public void trimMemory(int level) {
        if (memoryCache != null) {
            if (level == 100) {
                memoryCache.evictAll();
            } else {
                int remaining = memoryCache.maxSize() - memoryCache.maxSize() * level / 100;
                if (memoryCache.size() > remaining) {
                    memoryCache.trimToSize(remaining);
                }
            }
        }
    }

    /**
     * Flushes the disk cache associated with this ImageCache object. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    public void flush() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    // Writes pending journal state to disk; holding the lock keeps it from running
                    // alongside writes.
                    diskCache.flush();
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "flush - " + e);
                }
            }
        }
    }

    /**
     * Closes the disk cache associated with this ImageCache object. Note that this includes
     * disk access so this should not be executed on the main/UI thread.
     */
    public void close() {
        synchronized (lock) {
            if (diskCache != null) {
                try {
                    if (!diskCache.isClosed()) {
                        // Purged and closed only if still open; after this diskCache is null, so
                        // disk reads return null until initDiskCache runs again.
                        diskCache.purge();
                        diskCache.close();
                        diskCache = null;
                    }
                } catch (IOException e) {
                    DelegatingLogger.getInstance().log("ImageCache", Level.SEVERE, "close - " + e);
                }
            }
        }
    }

    /**
     * Result of getDiskUsage: the total byte count plus per-directory byte counts, ordered with
     * the largest directory first.
     */
    private class DiskUsage {
        private long size;
        private Map<File, Long> files;

        public DiskUsage() {
        }

        public DiskUsage(long size, Map<File, Long> files) {
            this.size = size;
            this.files = files;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public Map<File, Long> getFiles() {
            return this.files;
        }

        public void setFiles(Map<File, Long> list) {
            this.files = list;
        }
    }

    public static class CacheParams {

        public int memCacheSize = 1024 * 1024 * 5;
        public int diskCacheSize = 1024 * 1024 * 10;
        /**
         * Size the DiskLruCache is actually opened with, derived from diskCacheSize in
         * initDiskCache and readable only by the outer class.
         */
        private int actualDiskCacheSize = 1024 * 1024 * 10;
        public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
        /**
         * Passed to Bitmap.compress, which takes 0 to 100; PNG ignores it.
         */
        public int compressQuality = 80;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean clearDiskOnStart = false;
        public boolean initDiskOnCreate = false;
        public Bitmap.Config bitmapConfig = DEFAULT_CONFIG;
        public boolean dither;
        public String uniqueName;
        public String diskCacheDirName;
        private String cacheRootPath;
        public File diskCacheDir;

        /**
         * The "ic-" prefix is what getDiskUsage and evictDiskBytes use to recognise cache
         * directories.
         */
        public CacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
            this.diskCacheDirName = "ic-" + uniqueName;
            this.cacheRootPath = getCacheRootPath(context);
            this.diskCacheDir = joinPath(cacheRootPath, diskCacheDirName);
        }

        public void setMemCacheSizePercent(Context context, float percent) {
            // Both bounds are inclusive. Example: memory class 64 MB and percent 0.25 give 0.25 *
            // 64 * 1,048,576 = 16,777,216 bytes.
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.05 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * getMemoryClassMb(context) * 1024 * 1024);
        }

        private static int getMemoryClassMb(Context context) {
            // Per-app heap limit in megabytes as reported by ActivityManager.
            return ((ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
    }

    /**
     * Get the size in bytes of a bitmap.
     *
     * @param bitmap
     * @return size in bytes
     */
    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap) {
        // Older platforms fall back to rowBytes * height, e.g. 100x100 ARGB_8888 gives 400 * 100 =
        // 40,000 bytes.
        if (Platform.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @TargetApi(9)
    public static boolean usesRemovableStorage() {
        // Treated as removable when the platform check fails, which makes getCacheRootPath prefer
        // internal storage unless media is mounted.
        boolean res = true;
        if (Platform.hasGingerbread()) {
            res = Environment.isExternalStorageRemovable();
        }
        return res;
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context     The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        final String cachePath = getCacheRootPath(context);
        return new File(cachePath + File.separator + uniqueName);
    }

    public static File joinPath(String root, String uniqueName) {
        return new File(root + File.separator + uniqueName);
    }

    /**
     * A hashing method that changes a string (like a URL) into a hash suitable for using as a
     * disk filename.
     *
     * @param key The key used to store the file
     * @return A unique hash of the string
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single digits so every byte is two characters, e.g. 0x0a gives "0a".
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    private static String getCacheRootPath(Context context) {
        final String cachePath;
        // External storage is used when it is mounted or not removable; otherwise the app's
        // internal cache directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !usesRemovableStorage()) {
            cachePath = getExternalCacheDir(context).getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        // Built by hand from the external storage root and the package name instead of
        // Context.getExternalCacheDir.
        String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    // Universal function to get usable space.
    @TargetApi(9)
    public static long getUsableSpace(File path) {
        if (Platform.hasGingerbread()) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying; 4,096-byte blocks times 1,000,000
        // blocks is 4,096,000,000, past the int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    @Override
    public long reclaim(long size, long needed) {
        return evictDiskBytes(size, needed);
    }

    // Shrinks the first other "ic-" cache that is larger than the excess and returns the bytes freed.
    private long evictDiskBytes(long size, long needed) {
        // Only the excess diff = size - needed is reclaimed; when size is at or below needed,
        // nothing is done and 0 is returned.
        if (size > needed) {
            long diff = size - needed;
            // Measures the root here if reclaim arrives before any measurement exists.
            if (diskUsage == null) {
                diskUsage = getDiskUsage(new File(config.cacheRootPath));
            }
            // Directories come largest first, so the first eligible one that cannot cover diff
            // ends the search with 0; no smaller one could cover it either.
            for (Map.Entry<File, Long> block : diskUsage.getFiles().entrySet()) {
                if (block.getValue() > 0) {
                    if (!config.diskCacheDirName.equals(block.getKey().getName()) && !config.diskCacheDirName.equals("http") && !block.getKey().getName().equals("http") && block.getKey().getName().startsWith("ic-")) {
                        if (block.getValue() > diff) {
                            try {
                                DelegatingLogger.getInstance().log(Level.INFO, "Removing from: " + block.getKey().getName() + " bytes:" + diff);
                                // Reopening that cache with a max size of its current bytes minus
                                // diff is how it is shrunk, e.g. 5 MB with a 2 MB diff reopens it
                                // at 3 MB.
                                DiskLruCache tmpCache = DiskLruCache.open(block.getKey(), 1, 1, block.getValue() - diff);
                                tmpCache.flush();
                                tmpCache.close();
                                // The gain is measured from the size left after flush and close
                                // rather than assumed, and the recorded size is updated for the
                                // next call.
                                long newSize = tmpCache.size();
                                long gained = block.getValue() - newSize;
                                block.setValue(newSize);
                                return gained;
                            } catch (IOException e) {
                                DelegatingLogger.getInstance().log(Level.SEVERE, "ImageCache", e);
                            }
                        } else {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Matches by directory name only; returns 0 when no such directory was measured.
     */
    private long getEntrySize(String entryName, DiskUsage size) {
        for (Map.Entry<File, Long> entry : size.getFiles().entrySet()) {
            if (entry.getKey().getName().equals(entryName)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    // Sums the sizes of the "ic-" cache directories below the given root, excluding journals.
    private DiskUsage getDiskUsage(File dir) {
        if (dir.exists()) {
            DiskUsage entries = new DiskUsage();

            Map<File, Long> list = new TreeMap<File, Long>();

            long size = 0;
            Stack<File> dirlist = new Stack<File>();
            dirlist.push(dir);
            while (!dirlist.isEmpty()) {
                File dirCurrent = dirlist.pop();
                if (dirCurrent == dir || dirCurrent.getName().startsWith("ic-")) {
                    File[] fileList = dirCurrent.listFiles();
                    // listFiles returns null on an I/O error or for a non-directory, so such
                    // entries are skipped.
                    if (fileList != null) {
                        long entry_size = 0;
                        for (int i = 0; i < fileList.length; i++) {
                            if (fileList[i].isDirectory()) {
                                dirlist.push(fileList[i]);
                            } else {
                                if (!fileList[i].getName().equals("journal")) {
                                    entry_size += fileList[i].length();
                                }
                            }
                        }

                        size += entry_size;

                        if (!dir.getAbsolutePath().equals(dirCurrent.getAbsolutePath())) {
                            list.put(dirCurrent, entry_size);
                        }
                    }
                }
            }

            entries.setSize(size);
            entries.setFiles(sortByValue(list));
            return entries;
        }
        return new DiskUsage(0, new HashMap<File, Long>());
    }

    // Sorts by descending value; equal values never compare as equal so duplicates are kept.
    public static <K, V extends Comparable<V>> Map<K, V> sortByValue(final Map<K, V> map) {
        Comparator<K> valueComparator = new Comparator<K>() {
            public int compare(K k1, K k2) {
                int compare = map.get(k2).compareTo(map.get(k1));
                if (compare == 0) {
                    return 1;
                } else {
                    return compare;
                }
            }
        };

        Map<K, V> sortedByValues = new TreeMap<K, V>(valueComparator);
        sortedByValues.putAll(map);
        return sortedByValues;
    }

    public static class RetainFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The fragment instance is kept across configuration changes instead of being
            // recreated.
            setRetainInstance(true);
        }
    }
}
