package com.selnobex.seagatemedia.data.proxymanager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's requests on the download-and-play proxy. */
@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {

    private static Socket request(int port) throws IOException {
        Socket player = new Socket("127.0.0.1", port);
        player.setSoTimeout(1000);
        player.getOutputStream().write("GET /ProxyFile_0.mov HTTP/1.1\r\nHost: 127.0.0.1\r\nRange: bytes=0-\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
        return player;
    }

    /** Waits until count requests are on the proxy, the last one waiting for its data, and gives that one. */
    private static HttpServer.StreamingResponseEntity waiting(ProxyManager proxy, int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (proxy) {
                if (proxy.downloadListeners != null && proxy.downloadListeners.size() == count
                        && proxy.downloadListeners.lastElement().pendingRequest != null) {
                    return proxy.downloadListeners.lastElement().pendingRequest;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(count + " requests never waited on the proxy");
    }

    @Test
    public void aWaitingRequestDroppedLeavesTheOtherRequestsServed() throws Exception {
        ProxyManager proxy = new ProxyManager(RuntimeEnvironment.getApplication());
        assertTrue(proxy.startServer());
        try (Socket first = request(proxy.port)) {
            HttpServer.StreamingResponseEntity dropped = waiting(proxy, 1);
            try (Socket second = request(proxy.port)) {
                waiting(proxy, 2);

                // as when the download for the first request fails
                dropped.invalidate(ProxyManager.InvalidationCause.RCC_DownloadFailed, false);
                dropped.thread.join(5000);

                try {
                    second.getInputStream().read();
                    fail("the second request must still wait for its data");
                } catch (SocketTimeoutException expected) {
                    // still open
                }
                try (Socket third = request(proxy.port)) {
                    waiting(proxy, 2);
                }
            }
        } finally {
            proxy.stopServer();
        }
    }
}
