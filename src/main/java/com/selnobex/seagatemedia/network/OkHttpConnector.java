/*
 * Implements Connector on top of an OkHttp client. init builds the request and a client for the
 * URL, the header and input methods rebuild the immutable Request, and connect executes it
 * synchronously. connect records the response headers for getHeaderKeys, getHeaders and
 * getResponseHeaderFields, and returns the status, message and open body stream. init must run
 * before any other method, since each uses the request, client or header map it creates, and close
 * cancels the call made by connect.
 */
package com.selnobex.seagatemedia.network;

import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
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

public class OkHttpConnector implements Connector {

    /**
     * Call from the latest connect(), kept so close() can cancel it.
     */
    private Call call;
    private Request request;
    private OkHttpClient client;
    private Map<String, List<String>> responseHeaderFields;
    private NetworkStateManager connectivitySession;

    @Override
    public void init(String url, String method, boolean isUserAuthRequired) {
        // connect reports the host of each successful response to this manager.
        connectivitySession = ServiceLocator.get(BusinessManager.class).networkStateManager;
        responseHeaderFields = new HashMap<String, List<String>>();

        // Method names must match exactly in upper case; any other name throws
        // IllegalArgumentException.
        if (method.equals("HEAD")) {
            request = new Request.Builder().url(url).head().build();
        } else if (method.equals("GET")) {
            request = new Request.Builder().url(url).get().build();
        } else if (method.equals("POST")) {
            // POST starts without a body, so the builder's default GET method applies until
            // setInput(byte[]) attaches the body and switches it to POST.
            request = new Request.Builder().url(url).build();
        } else {
            throw new IllegalArgumentException("Unhandled request method: " + method);
        }
        final String scheme = request.httpUrl().scheme();
        // Only HTTPS requests without user auth get the NAS credential timeouts and basic
        // authentication; all other requests use the client's default timeouts and no
        // authenticator.
        if (scheme.equals("https") && !isUserAuthRequired) {
            client = new OkHttpClient();
            if (!SMApplication.isUnitTesting) {
                client.networkInterceptors().add(new com.facebook.stetho.okhttp.StethoInterceptor());
            }
            NasCredentialManager mNasCredentialManager = ServiceLocator.get(NasCredentialManager.class);
            setConnectionTimeout(mNasCredentialManager.getTimeout());
            setSocketTimeout(mNasCredentialManager.getTimeout());

            if (mNasCredentialManager.hasCredentials()) {
                final UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(mNasCredentialManager.getUserId(), mNasCredentialManager.getPassword());
                client.setAuthenticator(new Authenticator() {
                    // The counter is shared by both callbacks and is checked before it is
                    // incremented. Credentials are sent while it reads 0 to 3, so the fifth
                    // challenge throws.
                    private final int MAX_AUTH_RETRY = 3;
                    private int mAuthRetryCounter = 0;
                    @Override
                    public Request authenticate(Proxy proxy, Response response) {
                        if (mAuthRetryCounter++ > MAX_AUTH_RETRY) {
                            String log;
                            if (response != null && response.message() != null) {
                                log = "Authenticate - Error: " + response.message();
                            } else {
                                log = "Authenticate - Unknown Auth Error";
                            }
                            // The IOException escapes unchecked through sneakyThrow and fails the
                            // call with this message.
                            throw this.<RuntimeException>sneakyThrow(new IOException(log));
                        } else {
                            final String creds = Credentials.basic(credentials.getUserName(), credentials.getPassword());
                            // Repeats the request with basic credentials; header() replaces any
                            // earlier Authorization value rather than adding a second one.
                            return response.request().newBuilder()
                                    .header("Authorization", creds)
                                    .build();
                        }

                    }

                    @Override
                    public Request authenticateProxy(Proxy proxy, Response response) {
                        if (mAuthRetryCounter++ > MAX_AUTH_RETRY) {
                            String log;
                            if (response != null && response.message() != null) {
                                log = "AuthenticateProxy - Error: " + response.message();
                            } else {
                                log = "AuthenticateProxy - Unknown Auth Error";
                            }
                            throw this.<RuntimeException>sneakyThrow(new IOException(log));
                        } else {
                            final String creds = Credentials.basic(credentials.getUserName(), credentials.getPassword());
                            return response.request().newBuilder()
                                    .header("Proxy-Authorization", creds)
                                    .build();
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
            client = new OkHttpClient();
            if (!SMApplication.isUnitTesting) {
                client.networkInterceptors().add(new com.facebook.stetho.okhttp.StethoInterceptor());
            }
        }
        // Both client branches follow redirects, including redirects between HTTP and HTTPS.
        client.setFollowRedirects(true);
        client.setFollowSslRedirects(true);
    }

    @Override
    public URL getURL() throws MalformedURLException {
        return request.url();
    }

    @Override
    public String getRequestMethod() {
        return request.method();
    }

    @Override
    public void addHeader(String name, String value) {
        // Request is immutable, so each header change builds a new one; changes made after
        // connect() affect only the next call.
        request = request.newBuilder().addHeader(name, value).build();
    }

    @Override
    public void removeHeaders(String name) {
        request = request.newBuilder().removeHeader(name).build();
    }

    @Override
    public Set<String> getHeaderKeys() {
        // Holds the headers of the last response and is empty before connect().
        return responseHeaderFields.keySet();
    }

    @Override
    public String[] getHeaders(String key) {
        List<String> values = responseHeaderFields.get(key);
        if (values == null) {
            // Unknown keys yield an empty array rather than null.
            return new String[0];
        }
        String[] ret = new String[values.size()];
        return values.toArray(ret);
    }

    @Override
    public void setInput(byte[] data) {
        // Attaches the bytes with media type text/json, which makes the request a POST whatever
        // method init chose.
        request = request.newBuilder().post(RequestBody.create(MediaType.parse("text/json"), data)).build();
    }

    @Override
    public void setInput(InputStream data) {
        throw new UnsupportedOperationException("Not implemented!");
    }

    @Override
    public ConnectResponse connect() throws IOException {
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().logInfo("Execute request:" + request.url());
        }
        // Executes synchronously on the calling thread; an IOException from the network propagates
        // to the caller.
        call = client.newCall(request);
        Response response = call.execute();
        if (response.isSuccessful()) {
            // Only successful responses update the cloud URL, using the host of the final request
            // after any redirects.
            connectivitySession.updateCloudUrl(response.request().url().getHost());
        }
        int ret = response.code();
        if (AppLogger.isLoggingBlocked()) {
            AppLogger.getInstance().logInfo("Request:" + request.url() + " ret:" + ret);
        }
        String responseMessage = response.message();
        // Cleared first so headers from an earlier connect() do not mix in; repeated names collect
        // their values in arrival order.
        responseHeaderFields.clear();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < responseHeaders.size(); i++) {
            List<String> values = responseHeaderFields.get(responseHeaders.name(i));
            if (values == null) {
                values = new ArrayList<String>();
                responseHeaderFields.put(responseHeaders.name(i), values);
            }
            values.add(responseHeaders.value(i));
        }

        // The body stream is returned open; the caller of connect() is left to read and close it.
        final InputStream stream = response.body().byteStream();
        return new ConnectResponse(ret, responseMessage, stream);
    }

    @Override
    public void setConnectionTimeout(final int timeout) {
        // Timeouts are given and returned in milliseconds.
        client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getConnectionTimeout() {
        return client.getConnectTimeout();
    }

    @Override
    public void setSocketTimeout(int timeout) {
        client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public int getSocketTimeout() {
        return client.getReadTimeout();
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        return responseHeaderFields;
    }

    @Override
    public void close() {
        // Does nothing before connect() or when the call is already canceled.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
