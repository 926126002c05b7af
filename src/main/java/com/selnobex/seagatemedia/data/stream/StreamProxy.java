package com.selnobex.seagatemedia.data.stream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Local HTTP proxy for players. A player asks for http://127.0.0.1:port/&lt;original URL&gt;; the proxy
 * fetches the original URL (with the player's Range header) through an HttpClient that the
 * ConnectionListener may prepare, and relays status, headers and body. When the upstream read fails
 * and the listener says the connection can be recovered, it reports connectionLost and waits for
 * onUrlObtained: a new base URL resumes the stream from the bytes already sent, null ends it.
 */
public class StreamProxy implements Runnable {

    private static final int RECOVERY_WAIT_SECONDS = 30;

    private ServerSocket serverSocket;
    private Thread thread;
    private volatile boolean running;
    private volatile Socket activeSocket;
    private ConnectionListener connectionListener;
    private final BlockingQueue<String> recoveredUrls = new LinkedBlockingQueue<>();  // keeps a URL obtained before the wait starts

    public void init() {
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            serverSocket.setSoTimeout(5000);
        } catch (IOException e) {
            serverSocket = null;
        }
    }

    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : -1;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    public void start() {
        if (serverSocket == null) {
            throw new IllegalStateException("Cannot start proxy; it has not been initialized.");
        }
        running = true;
        thread = new Thread(this, "StreamProxy");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        closeSocket(activeSocket);
        if (thread != null) thread.interrupt();
    }

    public boolean isRunning() {
        return running;
    }

    public Socket getActiveSocket() {
        return activeSocket;
    }

    public Socket getSocket() {
        return activeSocket;
    }

    public void closeConnection(Socket socket) throws IOException {
        if (socket != null) socket.close();
    }

    public void closeSocket(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The reconnection result: the base URL of the drive again, or null when it stays unreachable. */
    public void onUrlObtained(String url) {
        recoveredUrls.offer(url == null ? "" : url);
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket client = serverSocket.accept();
                activeSocket = client;
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "StreamProxy-client");
                worker.setDaemon(true);
                worker.start();
            } catch (java.net.SocketTimeoutException e) {
                // check running again
            } catch (IOException e) {
                if (running) running = false;
            }
        }
    }

    private void serve(Socket client) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String[] parts = requestLine.split(" ");
            if (parts.length < 2) return;
            String target = parts[1].startsWith("/") ? parts[1].substring(1) : parts[1];
            String range = null;
            for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
                if (h.toLowerCase(Locale.ROOT).startsWith("range:")) range = h.substring(6).trim();
            }
            relay(target, range, client.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            closeSocket(client);
            if (activeSocket == client) activeSocket = null;
        }
    }

    private void relay(String url, String range, OutputStream out) throws IOException {
        long start = parseRangeStart(range);
        long sent = 0;
        boolean headersSent = false;
        while (true) {
            HttpClient client = new DefaultHttpClient();
            if (connectionListener != null) connectionListener.prepareForDownload(client);
            HttpGet get = new HttpGet(url);
            if (sent > 0) get.addHeader("Range", resumeRange(range, start, sent));
            else if (range != null) get.addHeader("Range", range);
            InputStream body = null;
            try {
                HttpResponse response = client.execute(get);
                if (!headersSent) {
                    StringBuilder head = new StringBuilder();
                    head.append("HTTP/1.1 ").append(response.getStatusLine().getStatusCode()).append(' ')
                            .append(response.getStatusLine().getReasonPhrase()).append("\r\n");
                    for (Header h : response.getAllHeaders()) {
                        String n = h.getName().toLowerCase(Locale.ROOT);
                        if (n.equals("transfer-encoding") || n.equals("connection")) continue;
                        head.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
                    }
                    head.append("Connection: close\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                    headersSent = true;
                }
                if (response.getEntity() == null) return;
                body = response.getEntity().getContent();
                byte[] buf = new byte[16 * 1024];
                for (int n; (n = readUpstream(body, buf)) != -1; ) {
                    out.write(buf, 0, n);
                    sent += n;
                }
                out.flush();
                return;
            } catch (UpstreamException e) {
                String recovered = recover();
                if (recovered == null) return;
                url = rebase(url, recovered);
            } catch (IOException e) {
                if (headersSent) throw e;
                String recovered = recover();
                if (recovered == null) throw e;
                url = rebase(url, recovered);
            } finally {
                if (body != null) try { body.close(); } catch (IOException ignored) { }
                client.getConnectionManager().shutdown();
            }
        }
    }

    private static int readUpstream(InputStream body, byte[] buf) throws UpstreamException {
        try {
            return body.read(buf);
        } catch (IOException e) {
            throw new UpstreamException(e);
        }
    }

    /** Asks the listener to recover; the new base URL, or null when it can't. */
    private String recover() {
        if (connectionListener == null || !connectionListener.canRecoverConnection()) return null;
        recoveredUrls.clear();
        connectionListener.connectionLost(this);
        try {
            String url = recoveredUrls.poll(RECOVERY_WAIT_SECONDS, TimeUnit.SECONDS);
            return url == null || url.isEmpty() ? null : url;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** The same path and query on the recovered host. */
    static String rebase(String url, String base) {
        try {
            URL old = new URL(url);
            URL nu = new URL(base);
            String file = old.getFile();
            return nu.getProtocol() + "://" + nu.getAuthority() + file;
        } catch (IOException e) {
            return url;
        }
    }

    static long parseRangeStart(String range) {
        if (range == null || !range.startsWith("bytes=")) return 0;
        String s = range.substring(6);
        int dash = s.indexOf('-');
        try {
            return dash > 0 ? Long.parseLong(s.substring(0, dash).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The player's range, less the bytes already sent. */
    private static String resumeRange(String range, long start, long sent) {
        String s = range != null && range.startsWith("bytes=") ? range.substring(6).trim() : "";
        int dash = s.indexOf('-');
        if (dash == 0) {
            try {
                return "bytes=-" + (Long.parseLong(s.substring(1).trim()) - sent);
            } catch (NumberFormatException ignored) {
            }
        }
        String end = dash > 0 && s.indexOf(',') < 0 ? s.substring(dash + 1).trim() : "";
        return "bytes=" + (start + sent) + "-" + end;
    }

    private static final class UpstreamException extends IOException {
        UpstreamException(IOException cause) {
            super(cause);
        }
    }
}
