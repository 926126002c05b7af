/*
 * Builds plain GET or HEAD requests on top of BaseWebApiRequest, keeping the protocol and
 * discarding any form data or headers it is given. createHttpRequest turns a URI and a method into
 * an Apache HttpRequest, and toString renders the stored method, protocol, host and path as one
 * readable line. Callers must handle a null request from createHttpRequest.
 */
package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import com.selnobex.seagatemedia.log.AppLogger;

import java.util.Map;
import java.util.logging.Level;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

public class SimpleWebApiRequest extends BaseWebApiRequest {

    public SimpleWebApiRequest(String host, HttpMethod method,
                               String pathAndQuery) {
        super(host, method, pathAndQuery);
    }

    @Override
    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    @Override
    public void setFormData(String formData) {
        // Form data is ignored by simple requests
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Headers are ignored by simple requests
    }

    @Override
    protected HttpRequest createHttpRequest(String uri, HttpMethod httpMethod) {
        HttpRequest httpRequest = null;

        // An empty or null URI, or a null method, is rejected here with a warning, so no request
        // object is built for it.
        if (TextUtils.isEmpty(uri) || (httpMethod == null)) {
            AppLogger.getInstance().logMessage(Level.WARNING,
                    "SimpleWebApiRequest : invalid request params");
            return null;
        }

        try {
            // Only GET and HEAD produce a request. For any other method httpRequest stays null,
            // and the caller gets null.
            switch (httpMethod) {
                case GET:
                    httpRequest = new HttpGet(uri);
                    break;

                case HEAD:
                    httpRequest = new HttpHead(uri);
                    break;

                default:
                    // No support for other HTTP methods. Do nothing
                    break;
            }
        } catch (Exception e) {
            // If a constructor throws, for example on a malformed URI, the exception is logged and
            // null is returned instead of being rethrown.
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }

        return httpRequest;
    }

    /**
     * Creates a string representation of the object.
     *
     * @return Human-readable string representation
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // HTTP method
        sb.append(mHttpMethod);
        sb.append("\t");

        // Protocol
        if (!TextUtils.isEmpty(mProtocol)) {
            sb.append(mProtocol);
            sb.append("://");
        }

        // Host name
        if (!TextUtils.isEmpty(mHost)) {
            sb.append(mHost);
            sb.append("/");
        }

        // Path and query
        if (!TextUtils.isEmpty(mPathAndQuery)) {
            sb.append(mPathAndQuery);
        }

        return sb.toString();
    }
}
