// Stand-in for the internet as the app's connectivity check sees it: an HTTPS server on port 443 of a
// loopback address of this JVM's own (127.0.0.x) that answers 200 to the check's status page
// (https://connectivity.example/support/software/status.xml) and 404 to anything else. At start it
// makes a self-signed certificate for connectivity.example with the JDK's keytool and makes this JVM
// trust it: HTTPS connections of this JVM get a socket factory that trusts that certificate alone and
// dials connectivity.example (which the test hosts file names) at the stand-in's own address, as
// parallel test JVMs each take their own. stop() puts the JVM's former factory back. A Robolectric test
// that starts it runs with @ConscryptMode(OFF): the JDK's TLS fails beside Android's TLS provider.
//   in-process: InternetStandIn internet = InternetStandIn.start(); ... internet.stop();
package nas;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class InternetStandIn {

    static final String HOST = "connectivity.example";

    private final HttpsServer server;
    private final SSLSocketFactory former = HttpsURLConnection.getDefaultSSLSocketFactory();

    private InternetStandIn(HttpsServer server) {
        this.server = server;
    }

    public static InternetStandIn start() throws IOException {
        try {
            File dir = Files.createTempDirectory("internet").toFile();
            File store = new File(dir, "tls.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", HOST,
                    "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "san=dns:" + HOST, "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
            String out = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
            store.delete();
            dir.delete();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry(HOST, keys.getCertificate(HOST));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "changeit".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            HttpsServer server = null;
            String address = null;
            for (int i = 0; server == null; i++) {
                address = "127.0.0." + (2 + (ProcessHandle.current().pid() + i) % 250);
                try {
                    server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                } catch (BindException taken) {
                    if (i >= 250) {
                        throw taken;
                    }
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/support/software/status.xml", exchange -> {
                byte[] body = "<status>ok</status>".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            InternetStandIn internet = new InternetStandIn(server);
            HttpsURLConnection.setDefaultSSLSocketFactory(new Dialer(tls.getSocketFactory(), InetAddress.getByName(address)));
            return internet;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        HttpsURLConnection.setDefaultSSLSocketFactory(former);
        server.stop(0);
    }

    /** The stand-in's TLS, with connectivity.example dialled at the stand-in's address. */
    private static final class Dialer extends SSLSocketFactory {
        private final SSLSocketFactory tls;
        private final InetAddress address;

        Dialer(SSLSocketFactory tls, InetAddress address) {
            this.tls = tls;
            this.address = address;
        }

        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress to, int timeout) throws IOException {
                    boolean internet = to instanceof InetSocketAddress && HOST.equals(((InetSocketAddress) to).getHostString());
                    super.connect(internet ? new InetSocketAddress(address, ((InetSocketAddress) to).getPort()) : to, timeout);
                }
            };
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return tls.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket plain = createSocket();
            plain.connect(new InetSocketAddress(host, port));
            return createSocket(plain, host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return tls.createSocket(host, port, local, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return tls.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return tls.createSocket(host, port, local, localPort);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }
}
