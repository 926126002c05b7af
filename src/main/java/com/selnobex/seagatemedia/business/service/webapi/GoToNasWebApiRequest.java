/*
 * Builds GET requests for a host and path through BaseWebApiRequest. The constructor takes no
 * headers, so setHeaders must be called with a non-empty map before execute. Without one, or for
 * any method other than GET, createHttpRequest returns null and execute returns null. Every entry
 * in the map is added to the request as a header.
 */
package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import com.selnobex.seagatemedia.log.AppLogger;

import java.util.Map;
import java.util.logging.Level;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;

public class GoToNasWebApiRequest extends BaseWebApiRequest {

    private Map<String, String> headers;
    private String mFormData;
    private String address;

    public GoToNasWebApiRequest(String addr, HttpMethod htm, String add) {
        super(addr, htm, add);
        address = add;
    }

    @Override
    public void setProtocol(String prot) {
        mProtocol = prot;
    }

    @Override
    public void setHeaders(Map<String, String> h) {
        headers = h;
    }

    @Override
    public void setFormData(String fd) {
        mFormData = fd;
    }

    @Override
    protected HttpRequest createHttpRequest(String uri, HttpMethod httpMethod) {

        HttpRequest request = null;

        if(!TextUtils.isEmpty(uri) && httpMethod != null && headers != null && !headers.isEmpty()) {

            try {
                switch (httpMethod) {
                    case GET:
                        request = new HttpGet(uri);
                        break;
                    default:
                        break;
                }

                if (request != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        request.addHeader(entry.getKey(), entry.getValue());
                    }

                }

            } catch (Exception e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "GoToNasWebApiRequest : invalid request params");
        }
        return request;
    }

    /**
     * Lists only the header names, protocol, host and method, leaving header values and the path
     * out of the log.
     */
    @Override
    public String toString() {
        return "GoToNasWebApiRequest {" +
                "mHeaders=" + (headers != null ? headers.keySet() : "NULL") +
                ", mProtocol='" + (mProtocol != null ? mProtocol : "NULL") + '\'' +
                ", mHost='" + (mHost != null ? mHost : "NULL") + '\'' +
                ", mHttpMethod=" + (mHttpMethod != null ? mHttpMethod : "NULL") +
                '}';
    }
}
