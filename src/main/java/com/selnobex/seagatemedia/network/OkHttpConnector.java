package com.selnobex.seagatemedia.network;

import com.d.a.b_2;
import com.d.a.e;
import com.d.a.l;
import com.d.a.o;
import com.d.a.q;
import com.d.a.r;
import com.d.a.t;
import com.d.a.u;
import com.d.a.v;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.business.NetworkStateManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * The request is rebuilt and replaced on every header or body change, so changes must come before
 * connect().
 */
public class OkHttpConnector implements Connector {

    private e call;
    private t request;
    private r client;
    private Map<String, List<String>> responseHeaderFields;
    private NetworkStateManager connectivitySession;

    /**
     * method must be exactly HEAD, GET or POST, compared case-sensitively. Anything else throws
     * IllegalArgumentException.
     */
    @Override
    public void init(String url, String method, boolean isUserAuthRequired) {
        connectivitySession = ServiceLocator.<BusinessManager> get(BusinessManager.class).mediaHolder;
        responseHeaderFields = new HashMap<String, List<String>>();

        if (method.equals("HEAD")) {
            request = new t.a_2().a(url).b().c();
        } else if (method.equals("GET")) {
            request = new t.a_2().a(url).a().c();
        } else if (method.equals("POST")) {
            request = new t.a_2().a(url).c();
        } else {
            throw new IllegalArgumentException("Unhandled request method: " + method);
        }
        final String scheme = request.b().getScheme();
        // Timeouts and the credential authenticator are set only for https without user auth.
        // Other clients keep their defaults.
        if (scheme.equals("https") && !isUserAuthRequired) {
            client = new r();
            // This client addition is skipped when SMApplication.isUnitTesting is set.
            if (!SMApplication.isUnitTesting) {
                client.v().add(new com.a.a.d.a_2());
            }
            NasCredentialManager mNasCredentialManager = ServiceLocator.<NasCredentialManager> get(NasCredentialManager.class);
            setConnectionTimeout(mNasCredentialManager.getTimeout());
            setSocketTimeout(mNasCredentialManager.getTimeout());

            if (mNasCredentialManager.hasCredentials()) {
                final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(mNasCredentialManager.getUserId(), mNasCredentialManager.getPassword());
                client.a(new b_2() {
                    private final int MAX_AUTH_RETRY = 3;
                    private int mAuthRetryCounter = 0;
                    @Override
                    public t authenticate(Proxy proxy, v response) {
                        // The counter is shared by both authenticate methods. Calls 1 to 4
                        // (counter 0 to 3) retry, and the fifth call throws.
                        if (mAuthRetryCounter++ > MAX_AUTH_RETRY) {
                            String log;
                            if (response != null && response.d() != null) {
                                log = "Authenticate - Error: " + response.d();
                            } else {
                                log = "Authenticate - Unknown Auth Error";
                            }
                            // sneakyThrow lets an IOException escape a method that does not
                            // declare it.
                            throw this.<RuntimeException>sneakyThrow(new IOException(log));
                        } else {
                            final String creds = l.a(credentials.getUserName(), credentials.getPassword());
                            // Returns a rebuilt request carrying an Authorization header made from
                            // the stored credentials.
                            return response.a().g()
                                    .a("Authorization", creds)
                                    .c();
                        }

                    }

                    @Override
                    public t authenticateProxy(Proxy proxy, v response) {
                        if (mAuthRetryCounter++ > MAX_AUTH_RETRY) {
                            String log;
                            if (response != null && response.d() != null) {
                                log = "AuthenticateProxy - Error: " + response.d();
                            } else {
                                log = "AuthenticateProxy - Unknown Auth Error";
                            }
                            throw this.<RuntimeException>sneakyThrow(new IOException(log));
                        } else {
                            final String creds = l.a(credentials.getUserName(), credentials.getPassword());
                            return response.a().g()
                                    .a("Authorization", creds)
                                    .c();
                        }
                    }

                    // Throws a checked exception without declaring it
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
        } else {
            client = new r();
            if (!SMApplication.isUnitTesting) {
                client.v().add(new com.a.a.d.a_2());
            }
        }
        client.b(true);
        client.a(true);
    }

    @Override
    public URL getURL() throws MalformedURLException {
        return request.b().toURL();
    }

    @Override
    public String getRequestMethod() {
        return request.d();
    }

    @Override
    public void addHeader(String name, String value) {
        request = request.g().b(name, value).c();
    }

    @Override
    public void removeHeaders(String name) {
        request = request.g().b(name).c();
    }

    @Override
    public Set<String> getHeaderKeys() {
        return responseHeaderFields.keySet();
    }

    /**
     * Reads the response headers from the last connect(), not the request headers.
     */
    @Override
    public String[] getHeaders(String key) {
        List<String> values = responseHeaderFields.get(key);
        String[] ret = new String[values.size()];
        return values.toArray(ret);
    }

    @Override
    public void setInput(byte[] data) {
        // The body is always tagged "text/json", whatever the data holds.
        request = request.g().a(u.a(q.a("text/json"), data)).c();
    }

    @Override
    public void setInput(InputStream data) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public ConnectResponse connect() throws IOException {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().logInfo("Execute request:" + request.b());
        }
        call = client.a(request);
        v response = call.a();
        if (response.i()) {
            connectivitySession.updateCloudUrl(response.a().a().getHost());
        }
        int ret = response.c();
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().logInfo("Request:" + request.b() + " ret:" + ret);
        }
        String responseMessage = response.d();
        // Headers are cleared on each connect. Repeated names collect into one list, in response
        // order.
        responseHeaderFields.clear();
        o responseHeaders = response.f();
        for (int i = 0; i < responseHeaders.a(); i++) {
            List<String> values = responseHeaderFields.get(responseHeaders.a(i));
            if (values == null) {
                values = new ArrayList<String>();
                responseHeaderFields.put(responseHeaders.a(i), values);
            }
            values.add(responseHeaders.b(i));
        }

        // The stream is handed to the caller unread and is not closed here.
        final InputStream stream = response.g().c();
        return new ConnectResponse(ret, responseMessage, stream);
    }

    @Override
    public void setConnectionTimeout(final int timeout) {
        client.a(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getConnectionTimeout() {
        return client.a();
    }

    @Override
    public void setSocketTimeout(int timeout) {
        client.a(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getSocketTimeout() {
        return client.a();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return responseHeaderFields;
    }

    @Override
    public void close() {
        // Does nothing before connect(), when call is still null.
        if (call != null && !call.c()) {
            call.b();
        }
    }
}
