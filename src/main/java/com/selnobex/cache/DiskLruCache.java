package com.selnobex.cache;

import com.selnobex.cache.callback.SpaceReclaimer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of entries on disk, bounded in bytes. An entry is a key with valueCount values, each
 * kept in the file "key.index" of the cache folder; values are written to "key.index.tmp" and
 * appear on commit. When the total passes the maximum, the reclaimer may grant more room (taken
 * from other caches), then the least recently used entries are removed.
 */
public final class DiskLruCache implements Closeable {

    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private long maxSize;
    private long size;
    private boolean closed;
    private SpaceReclaimer reclaimer;
    /** Key to entry size, in access order. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(16, 0.75f, true);
    private final List<String> editing = new ArrayList<String>();

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /** Opens the cache in directory, taking in the complete entries found there, oldest first. */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        File[] files = directory.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(TMP)) {
                f.delete();
                continue;
            }
            int dot = name.lastIndexOf('.');
            if (dot > 0 && !cache.entries.containsKey(name.substring(0, dot))) {
                cache.readEntry(name.substring(0, dot));
            }
        }
        cache.trimToSize();
        return cache;
    }

    private void readEntry(String key) {
        long entrySize = 0;
        for (int i = 0; i < valueCount; i++) {
            File f = file(key, i);
            if (!f.isFile()) {
                removeFiles(key);
                return;
            }
            entrySize += f.length();
        }
        entries.put(key, entrySize);
        size += entrySize;
    }

    private File file(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private void removeFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            file(key, i).delete();
            new File(directory, key + "." + i + TMP).delete();
        }
    }

    /** The entry of key, or null if there is none. */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        if (entries.get(key) == null) {
            return null;
        }
        for (int i = 0; i < valueCount; i++) {
            file(key, i).setLastModified(System.currentTimeMillis());
        }
        return new Snapshot(key);
    }

    /** An editor for key, or null while another edit of key is open. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        if (editing.contains(key)) {
            return null;
        }
        editing.add(key);
        return new Editor(key);
    }

    private synchronized void completeEdit(String key, boolean success) throws IOException {
        editing.remove(key);
        if (closed) {
            return;
        }
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                File tmp = new File(directory, key + "." + i + TMP);
                if (!tmp.exists() && !file(key, i).exists()) {
                    success = false;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                new File(directory, key + "." + i + TMP).delete();
            }
            return;
        }
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        long entrySize = 0;
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, key + "." + i + TMP);
            File clean = file(key, i);
            if (tmp.exists()) {
                clean.delete();
                if (!tmp.renameTo(clean)) {
                    throw new IOException("cannot commit " + clean);
                }
            }
            entrySize += clean.length();
        }
        entries.put(key, entrySize);
        size += entrySize;
        trimToSize();
    }

    private void trimToSize() throws IOException {
        if (size > maxSize && reclaimer != null) {
            maxSize += Math.max(0, reclaimer.reclaim(size, maxSize));
        }
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (editing.contains(eldest.getKey())) {
                continue;
            }
            size -= eldest.getValue();
            removeFiles(eldest.getKey());
            it.remove();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Brings the cache within its maximum size. */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    /** Drops unfinished values and brings the cache within its maximum size. */
    public synchronized void purge() throws IOException {
        checkNotClosed();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(TMP) && !editing.contains(f.getName().substring(0, f.getName().indexOf('.')))) {
                    f.delete();
                }
            }
        }
        trimToSize();
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;
        editing.clear();
    }

    /** Closes the cache and deletes its folder with every entry. */
    public void delete() throws IOException {
        close();
        deleteFile(directory);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteFile(c);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /** Bytes held by the complete entries. */
    public synchronized long size() {
        return size;
    }

    public void setReclaimer(SpaceReclaimer reclaimer) {
        this.reclaimer = reclaimer;
    }

    /** The values of one entry as they were when it was read. */
    public final class Snapshot {
        private final String key;

        private Snapshot(String key) {
            this.key = key;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            return new FileInputStream(file(key, index));
        }

        public File getFile(int index) {
            return file(key, index);
        }
    }

    /** Writes the values of one entry; they replace the old ones on commit. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(new File(directory, key + "." + index + TMP));
        }

        public void commit() throws IOException {
            completeEdit(key, true);
        }

        public void abort() throws IOException {
            completeEdit(key, false);
        }
    }
}
