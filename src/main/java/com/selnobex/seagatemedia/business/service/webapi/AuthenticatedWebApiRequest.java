package com.selnobex.seagatemedia.business.service.webapi;

import android.text.TextUtils;

import com.selnobex.seagatemedia.log.AppLogger;

import java.util.Map;
import java.util.logging.Level;

import org.apache.http.HttpRequest;

/**
 * Designed to create POST requests with headers.
 */
public class AuthenticatedWebApiRequest extends BaseWebApiRequest {

    /**
     * Null or empty headers make createHttpRequest return null, so they must be set before
     * execute.
     */
    private Map<String, String> mHeaders;
    private String mFormData;

    /**
     * Creates a request object for execution.
     *
     * @param host Host string to which all requests will be send, optionally with a port
     * @param httpMethod HTTP method of the request; only POST creates a request
     * @param pathAndQuery Path of the server resource that this request will be send to
     * @param headers Headers used for POST methods. Can be null
     * @param formData used for POST methods. Can be null
     */
    public AuthenticatedWebApiRequest(String host, HttpMethod httpMethod, String pathAndQuery, Map<String, String> headers, String formData) {
        super(host, httpMethod, pathAndQuery);
        mHeaders = headers;
        mFormData = formData;
    }

    /**
     *
     * Can be either http or https
     */
    @Override
    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    /**
     *
     * Headers used for POST requests must be set using this method
     */
    @Override
    public void setHeaders(Map<String, String> mHeaders) {
        this.mHeaders = mHeaders;
    }

    /**
     *
     * Value used for POST requests must be set using this method
     */
    @Override
    public void setFormData(String mFormData) {
        this.mFormData = mFormData;
    }

    /**
     * Internal method for creating request object that will be given to {@link org.apache.http.client.HttpClient} for execution.
     *
     * Only POST requests are supported.
     */
    @Override
    protected HttpRequest createHttpRequest(String uri, HttpMethod httpMethod) {

        HttpRequest request = null;

        // Any missing piece (empty URI, null method, empty form data, no headers) gives null, and
        // execute then sends nothing.
        if(!TextUtils.isEmpty(uri) && httpMethod != null && !TextUtils.isEmpty(mFormData) && mHeaders != null && !mHeaders.isEmpty()) {

            try {
                // Methods other than POST fall through and also give null.
                switch (httpMethod) {
                    case POST:
                        request = createPostRequest(uri, mFormData);
                        break;
                    default:
                        break;
                }

                if (request != null) {
                    // Headers are added after the body, in the map's iteration order. If adding
                    // one fails, this is logged and the request returns with the headers added so
                    // far.
                    for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                        // Inject HTTP Headers
                        request.addHeader(entry.getKey(), entry.getValue());
                    }

                }

            } catch (Exception e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            }
        } else {
            AppLogger.getInstance().log(Level.WARNING, "AuthenticatedWebApiRequest : invalid request params");
        }
        return request;
    }

    /**
     * The method included all important details which typical request instance could own.
     * Header values and form data are hidden.
     *
     * @return a string containing relevant fields of base request.
     */
    @Override
    public String toString() {
        // Prints only header names and masks form data, so their values stay out of the log line
        // written by execute.
        return "AuthenticatedWebApiRequest {" +
                "mHeaders=" + (mHeaders != null ? mHeaders.keySet() : "NULL") +
                ", mProtocol='" + (mProtocol != null ? mProtocol : "NULL") + '\'' +
                ", mPathAndQuery='" + (mPathAndQuery != null ? mPathAndQuery : "NULL") + '\'' +
                ", mHost='" + (mHost != null ? mHost : "NULL") + '\'' +
                ", mHttpMethod=" + (mHttpMethod != null ? mHttpMethod : "NULL") +
                ", mFormData='" +(mFormData  != null ? "<hidden>" : "NULL") + '\'' +
                '}';
    }
}
