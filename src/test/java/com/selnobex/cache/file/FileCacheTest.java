package com.selnobex.cache.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Files fetched from the drive are kept in the disk cache, served from it, and the least
 * recently used ones give way when the cache is full.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    private static FileCache openCache(String name, int maxSize) {
        FileCache.CacheParams params = new FileCache.CacheParams(RuntimeEnvironment.getApplication(), name);
        params.maxSize = maxSize;
        FileCache cache = new FileCache(params);
        cache.open();
        return cache;
    }

    private static ByteArrayInputStream bytes(int size, int value) {
        byte[] data = new byte[size];
        java.util.Arrays.fill(data, (byte) value);
        return new ByteArrayInputStream(data);
    }

    @Test
    public void cachedFilesAreServedAndTheLeastRecentlyUsedGiveWayWhenFull() throws Exception {
        FileCache cache = openCache("songs", 1000);

        File a = cache.addStreamToCache("http://127.0.0.1/Music/a.mp3", bytes(400, 1));
        assertNotNull(a);
        assertEquals(400, Files.readAllBytes(a.toPath()).length);
        // an entry already cached is left as it is
        assertNull(cache.addStreamToCache("http://127.0.0.1/Music/a.mp3", bytes(10, 2)));
        assertEquals(a, cache.getFile("http://127.0.0.1/Music/a.mp3"));
        assertArrayEquals(new byte[] {1, 1}, java.util.Arrays.copyOf(Files.readAllBytes(a.toPath()), 2));

        cache.addStreamToCache("http://127.0.0.1/Music/b.mp3", bytes(400, 3));
        // a is used again, so b is now the least recently used
        assertNotNull(cache.getFile("http://127.0.0.1/Music/a.mp3"));
        cache.addStreamToCache("http://127.0.0.1/Music/c.mp3", bytes(400, 4));

        assertNull(cache.getFile("http://127.0.0.1/Music/b.mp3"));
        assertNotNull(cache.getFile("http://127.0.0.1/Music/a.mp3"));
        assertNotNull(cache.getFile("http://127.0.0.1/Music/c.mp3"));
    }

    @Test
    public void aDownloadCutOffMidwayCanBeCachedAgain() throws Exception {
        FileCache cache = openCache("dropped", 10000);
        InputStream dropped = new java.io.SequenceInputStream(bytes(300, 1), new InputStream() {
            @Override public int read() throws IOException { throw new IOException("connection reset"); }
        });

        assertNull(cache.addStreamToCache("http://127.0.0.1/Music/d.mp3", dropped));

        File d = cache.addStreamToCache("http://127.0.0.1/Music/d.mp3", bytes(400, 5));
        assertNotNull(d);
        assertEquals(d, cache.getFile("http://127.0.0.1/Music/d.mp3"));
        assertEquals(400, Files.readAllBytes(d.toPath()).length);
    }

    @Test
    public void clearingTheCacheDropsItsFiles() {
        FileCache cache = openCache("clear", 10000);
        cache.addStreamToCache("http://127.0.0.1/x.txt", bytes(5, 1));

        cache.clearCache();

        assertNull(cache.getFile("http://127.0.0.1/x.txt"));
        assertNotNull(cache.addStreamToCache("http://127.0.0.1/x.txt", bytes(5, 1)));
    }
}
