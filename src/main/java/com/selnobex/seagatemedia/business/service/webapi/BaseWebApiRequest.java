/*
 * Shared execution path for web API requests over Apache HttpClient. execute builds a URI from the
 * protocol, host and path, asks the subclass's createHttpRequest for a request, and sends it
 * through a fresh DefaultHttpClient to an HttpHost parsed from the host string, which may carry a
 * port. The response holds the status code and the body text. For the getToken call of a
 * SimpleWebApiRequest, the AWSALB cookie is also saved as the WAN session token.
 */
package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class BaseWebApiRequest implements IWebApiRequest{

    /**
     * Defaults to plain http until setProtocol changes it; createUri and createHttpHost both read
     * it, so it must be set before execute.
     */
    protected String mProtocol = "http";
    protected String mHost;
    protected HttpMethod mHttpMethod;
    protected String mPathAndQuery;

    public BaseWebApiRequest(String host, HttpMethod method, String pathAndQuery) {
        mHost = host;
        mHttpMethod = method;
        mPathAndQuery = pathAndQuery;
    }

    @Override
    public IWebApiResponse execute() {
        IWebApiResponse response = null;

        log(null, this);

        // createUri returns null when host, path or protocol is empty; if the subclass then builds
        // no request, execute logs and returns null instead of a response.
        HttpRequest request = createHttpRequest(createUri(mHost, mPathAndQuery), mHttpMethod);

        if(request != null) {
            response = sendRequest(mHost, request);
        } else {
            log("BaseWebApiRequest : Unable to create request for", this);
        }

        return response;
    }

    protected IWebApiResponse sendRequest(String host, HttpRequest request) {
        WebApiResponse response = null;
        HttpClient client = null;

        try {
            // Created first so the caller still receives a response object when the host is
            // invalid or execution throws.
            response = new WebApiResponse(); //Default Response on Failure

            // A new client per call; its connection manager is shut down in the finally block,
            // releasing connections after each request.
            client = new DefaultHttpClient();

            HttpHost httpHost = createHttpHost(host);
            if (httpHost != null) {
                HttpResponse httpResponse = client.execute(httpHost, request);

                response.setStatusCode(httpResponse.getStatusLine().getStatusCode());

                // Only for getToken, the AWSALB cookie is kept, read from the Set-Cookie header that
                // carries it, up to the first semicolon. Example: "AWSALB=abc; Path=/" gives
                // "AWSALB=abc".
                if (BaseWebApiRequest.this instanceof SimpleWebApiRequest) {
                    if (mPathAndQuery.contains("frontend/api/v1/sma/getToken")) {
                        Header[] h = httpResponse.getHeaders("Set-Cookie");

                        if (h != null) {
                            for (Header header : h) {
                                String value = header.getValue();

                                if (value != null && value.trim().startsWith("AWSALB=")) {
                                    String[] cook = value.trim().split(";");

                                    // A value with no semicolon, such as a bare "AWSALB=abc",
                                    // splits into one piece and is not stored; either way the
                                    // first AWSALB header ends the search.
                                    if (cook != null && cook.length >= 2) {
                                        BusinessManager bm = ServiceLocator.get(BusinessManager.class);

                                        bm.wanSessionManager.setSessionToken(cook[0]);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Reads the whole body as text; an exception here is caught below, leaving the
                // status code already set.
                response.setResponsePhrase(EntityUtils.toString(httpResponse.getEntity()));

            } else {
                AppLogger.getInstance().log(Level.WARNING, "BaseWebApiRequest : failed to create Http Host");
            }

        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return response;
    }

    /**
     * If formData is empty or cannot be encoded, createHttpEntity returns null and the POST is
     * sent with no body.
     */
    protected HttpRequest createPostRequest(String uri, String formData) {
        HttpEntity httpEntity = createHttpEntity(formData, "UTF-8");
        HttpPost request = null;
        try {
            request = new HttpPost(uri);

            if(httpEntity != null) {
                request.setEntity(httpEntity);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }
        return request;
    }

    protected String createUri(String host, String path) {
        String uri = null;
        if(!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(mProtocol)) {
            uri = mProtocol + "://" + host;
            if (!TextUtils.isEmpty(path)) {
                uri += "/" + path;
            }
        }
        return uri;
    }

    private HttpEntity createHttpEntity(String formData, String charBufName) {
        HttpEntity httpEntity = null;

        try {
            if(!TextUtils.isEmpty(formData)) {
                httpEntity = new StringEntity(formData, charBufName);
            }
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }
        return httpEntity;
    }

    /**
     *
     * Logs the provided message and object, can pass null as a message
     */
    protected void log(String message, Object object) {
        if (AppLogger.isLoggingBlocked()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[WEB API] ");

            if (!TextUtils.isEmpty(message)) {
                sb.append(message).append(" ");
            }
            sb.append(object.toString());
            AppLogger.getInstance().log(Level.WARNING, sb.toString());
        }
    }

    /**
     * Example: "nas.local:8080" gives host "nas.local" and port 8080, while "nas.local" gives port
     * -1, which HttpHost treats as the scheme default.
     */
    protected HttpHost createHttpHost(String host) {

        HttpHost httpHost = null;
        if(!TextUtils.isEmpty(host)) {
            if(host.indexOf(":") <= 0) {
                httpHost = new HttpHost(host, -1, mProtocol);
            } else {
                int port = parsePortNumber(host);
                String hostName = host.substring(0, host.indexOf(":"));

                httpHost = new HttpHost(hostName, port, mProtocol);
            }
        }

        return httpHost;
    }

    /**
     * Takes everything after the first colon; a non-numeric or empty port, as in "nas:abc", is
     * logged and 80 is returned whatever the protocol.
     */
    protected int parsePortNumber(String host) {
        int port = 80;

        try {
            String str = host.substring(host.indexOf(":") + 1);
            port = Integer.parseInt(str);
        } catch(Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }

        return port;
    }

    protected abstract HttpRequest createHttpRequest(String uri, HttpMethod method);

    @Override
    public abstract void setProtocol(String protocol);

    @Override
    public abstract void setHeaders(Map<String, String> headers);

    @Override
    public abstract void setFormData(String formData);
}
