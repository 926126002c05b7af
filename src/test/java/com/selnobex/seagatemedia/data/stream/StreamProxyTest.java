package com.selnobex.seagatemedia.data.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import nas.NasStandIn;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A player streams a file of the drive through the app's local proxy. */
public class StreamProxyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private NasStandIn nas;
    private StreamProxy proxy;
    private final byte[] video = new byte[100_000];

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        File root = folder.newFolder("drive");
        Files.write(new File(root, "clip.mp4").toPath(), video);
        nas = NasStandIn.start(root, 0);
        proxy = new StreamProxy();
        proxy.init();
    }

    @After
    public void tearDown() {
        proxy.stop();
        nas.stop();
    }

    private static byte[] get(String url, String range, int expectedStatus) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setReadTimeout(10_000);
        if (range != null) c.setRequestProperty("Range", range);
        assertEquals(expectedStatus, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void relaysTheRequestedRangeOfTheDrivesFile() throws Exception {
        AtomicInteger prepared = new AtomicInteger();
        proxy.setConnectionListener(new ConnectionListener() {
            @Override public boolean canRecoverConnection() { return false; }
            @Override public void connectionLost(StreamProxy reportedBy) { }
            @Override public void prepareForDownload(HttpClient client) { prepared.incrementAndGet(); }
        });
        proxy.start();
        String url = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), nas.getBaseUrl() + "/clip.mp4");

        byte[] body = get(url, "bytes=1000-", 206);

        assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), body);
        assertEquals(1, prepared.get());
        // a closed range and a suffix range reach the drive as the player asked
        assertArrayEquals(Arrays.copyOfRange(video, 1000, 2000), get(url, "bytes=1000-1999", 206));
        assertArrayEquals(Arrays.copyOfRange(video, video.length - 500, video.length), get(url, "bytes=-500", 206));
    }

    @Test
    public void resumesOnTheRecoveredAddressWhenTheDriveIsUnreachable() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        AtomicInteger lost = new AtomicInteger();
        proxy.setConnectionListener(new ConnectionListener() {
            @Override public boolean canRecoverConnection() { return true; }
            @Override public void connectionLost(StreamProxy reportedBy) {
                lost.incrementAndGet();
                new Thread(() -> reportedBy.onUrlObtained(nas.getBaseUrl())).start();
            }
            @Override public void prepareForDownload(HttpClient client) { }
        });
        proxy.start();
        String url = String.format("http://127.0.0.1:%d/%s", proxy.getPort(), "http://127.0.0.1:" + deadPort + "/clip.mp4");

        byte[] body = get(url, null, 200);

        assertEquals(1, lost.get());
        assertArrayEquals(video, body);
    }

    @Test
    public void endsTheStreamWhenTheConnectionCannotBeRecovered() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        proxy.setConnectionListener(new ConnectionListener() {
            @Override public boolean canRecoverConnection() { return true; }
            @Override public void connectionLost(StreamProxy reportedBy) {
                new Thread(() -> reportedBy.onUrlObtained(null)).start();
            }
            @Override public void prepareForDownload(HttpClient client) { }
        });
        proxy.start();
        HttpURLConnection c = (HttpURLConnection) new URL(String.format("http://127.0.0.1:%d/%s", proxy.getPort(),
                "http://127.0.0.1:" + deadPort + "/clip.mp4")).openConnection();
        c.setReadTimeout(10_000);
        try {
            c.getResponseCode();
            throw new AssertionError("a stream that can't recover must not answer");
        } catch (java.io.IOException expected) {
            // the proxy closed the player's connection
        }
    }
}
