package com.selnobex.cache.file;

import android.content.Context;

import java.io.File;

/**
 * A file loader over a FileCache that fetches missing files itself (download). While it is
 * disabled nothing is loaded; clear-on-start empties the disk cache when it is opened.
 */
public abstract class FileCache2 extends FileLoader {

    private FileCache cache;
    private boolean enabled = true;
    private boolean clearOnStart;

    protected FileCache2(Context context) {
        super(context);
    }

    /** Fetches the file of key into cache; null when it can't. */
    public abstract File download(String key, FileCache cache);

    /** Whether files can be fetched now (a network is up). */
    public abstract boolean canDownload();

    @Override
    public boolean isConnected() {
        return canDownload();
    }

    @Override
    public File fetchFile(String keyString, FileCache cache) {
        return download(keyString, cache);
    }

    @Override
    public void setCache(FileCache cache) {
        super.setCache(cache);
        this.cache = cache;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClearOnStart(boolean clearOnStart) {
        this.clearOnStart = clearOnStart;
    }

    /** Opens the disk cache in the background, emptied first when clear-on-start is set. */
    public void init() {
        if (clearOnStart) {
            clearCache();
        }
        openCache();
    }

    /** Opens the disk cache now, emptied first when clear-on-start is set. */
    public void initDiskCache() {
        if (cache != null && clearOnStart) {
            cache.clearCache();
        }
        ensureOpen();
    }

    protected void ensureOpen() {
        open();
    }

    @Override
    public void flush() {
        super.flush();
    }

    public void clearDiskEntries() {
        clear();
    }

    /** Loads the file of key, from the cache or, with download set, from the drive. */
    public void download(String key, boolean download) {
        if (enabled) {
            load(key, download);
        }
    }

    /** Loads the file of key into the cache ahead of its use. */
    public void preload(String key, boolean download) {
        download(key, download);
    }
}
