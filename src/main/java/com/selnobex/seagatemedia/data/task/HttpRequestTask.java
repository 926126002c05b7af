/*
 * Builds and sends one HTTP request through the default Connector, then writes the outcome into
 * the task's response object. Subclasses supply the path, the method, an optional form body and
 * the query text. execute() holds the shared ConnectionLock while the connector is set up and
 * connected. It then turns a 200 into a body, any other code except 302 into an ErrorCode2 status,
 * and any thrown exception into the response's error exception. Reachability and the base URL are
 * read through the BusinessManager that the constructor takes from ServiceLocator.
 */
package com.selnobex.seagatemedia.data.task;

import android.text.TextUtils;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.network.Connector;
import com.selnobex.seagatemedia.network.ConnectorFactory;
import com.selnobex.seagatemedia.network.IOHelper;
import com.selnobex.seagatemedia.util.ServiceLocator;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public abstract class HttpRequestTask<T extends HttpResponse2> extends NetworkTask<T> {

    /**
     * Raw query text without the leading '?'; getQueryString adds the '?', and null or empty means
     * no query at all.
     */
    protected String queryParams;

    private BusinessManager businessModule;
    /**
     * Sent as the request input only when getBody() returns a non-null, non-empty array;
     * subclasses may override getBody instead of setting this.
     */
    protected byte[] requestBody;
    private static int sInstanceCount = 0;

    protected HttpRequestTask() {
        // ServiceLocator must already hold a BusinessManager when any task is built, since the
        // sourceHelper accessors below read through it.
        businessModule = ServiceLocator.get(BusinessManager.class);
    }

    protected String getBaseUrl() {
        return businessModule.sourceHelper.getBaseUrl();
    }

    protected boolean isLanAccessible() {
        return businessModule.sourceHelper.isLanAccessible();
    }

    protected boolean isWanAccessible() {
        return businessModule.sourceHelper.isWanAccessible();
    }

    public abstract String getPath();

    public abstract String getHttpMethod();

    @Override
    public int getPriority() {
        return (isLanAccessible() || isWanAccessible()) ? WAN_LOW_PRIORITY : LAN_LOW_PRIORITY;
    }

    @Override
    public void execute() throws IOException {
        // The response is fetched once up front, and every outcome inside the try is written into
        // that same object rather than returned or rethrown.
        HttpResponse2 response = getResponse();
        Connector connector = ConnectorFactory.getDefault();
        onBeforeExecute();
        long starTime = System.currentTimeMillis();
        try {

            // Acquired inside the try, so the finally block releases it and closes the connector
            // whether the exchange succeeds, fails or throws.
            ConnectionLock.getInstance().acquire();

            connector.init(getPath() + getQueryString(), getHttpMethod(), false);
            // One getTimeout() value bounds both connecting and reading, 30000 ms unless
            // overridden.
            connector.setConnectionTimeout(getTimeout());
            connector.setSocketTimeout(getTimeout());
            connector.addHeader("Content-type", "application/x-www-form-urlencoded");
            connector.addHeader("User-Agent", "Android Seagate Media");

            /* Input data */
            if (getBody() != null && getBody().length != 0) {
                if (AppLogger.isLoggingBlocked() || !isLogBody()) {
                    AppLogger.getInstance().log(Level.INFO, "LOG params : " + new String(getBody()));
                } else {
                    AppLogger.getInstance().log(Level.INFO, "LOG params : ");
                }
                connector.setInput(getBody());
            }

            /* Connect */
            Connector.ConnectResponse connectResponse = connector.connect();

            AppLogger.getInstance().log(Level.WARNING,
                    "HTTP response code is: " + connectResponse.getResponseCode());
            int responseCode = connectResponse.getResponseCode();

            if (responseCode == HttpStatus.SC_OK) {
                // HEAD replies carry no body, so the stream is not read and setBody is not called
                // for them.
                if (!getHttpMethod().equals("HEAD")) {
                    response.setBody(IOHelper.readFully(connectResponse.getInputStream()));
                }
            } else if (responseCode == HttpStatus.SC_MOVED_TEMPORARILY) {
                // A 302 is only logged: no body and no status are set, so isSuccess() still
                // reports true unless an exception was stored.
                AppLogger.getInstance().log(Level.WARNING, "REDIRECT OCCURRED !!!!!!!");
            } else {
                // Any other code, such as 404 or 500, becomes the status, which makes isSuccess()
                // false and getErrorCode() return that value.
                ErrorCode2 code = ErrorCode2.fromHttpCode(responseCode);
                response.setStatus(code);
            }
        } catch (Exception e) {
            if (AppLogger.isLoggingBlocked() || !isLogBody()) {
                AppLogger.getInstance().log(Level.SEVERE, "Exception while connecting to:  time:" + (System.currentTimeMillis() - starTime));
            } else {
                AppLogger.getInstance()
                        .log(Level.SEVERE, "Exception while connecting to:  time:" + (System.currentTimeMillis() - starTime));

            }
            AppLogger.getInstance().log(Level.SEVERE, "Connection Lost");
            // Exceptions of any kind, timeouts included, are stored instead of propagated; callers
            // tell them apart with isTimeout() or isConnectionFailure().
            response.setErrorException(e);
        } finally {
            ConnectionLock.getInstance().release();
            connector.close();
        }
    }

    /**
     * Output always starts with format=json, then adds &key=value for each entry in the map's
     * iteration order. For example, {q: "a b"} gives format=json&q=a%20b, and an empty map gives
     * just format=json.
     */
    protected String encodeParams(Map<String, String> params) {
        Iterator<String> iterator;
        StringBuffer sb = new StringBuffer();

        iterator = params.keySet().iterator();

        sb.append("format=json");

        while (iterator.hasNext()) {
            sb.append('&');

            String key = iterator.next();
            sb.append(key);
            sb.append('=');
            // Values under these two keys are appended exactly as given, with no encoding.
            if (key.equals("startwith") || key.equals("time"))
                sb.append(params.get(key));
            else {
                try {
                    // URLEncoder turns spaces into '+', which this replacement changes to %20; a
                    // literal '+' is already encoded as %2B, so it is not touched.
                    sb.append(URLEncoder.encode(params.get(key), "UTF-8").replaceAll("\\+",
                            "%20"));
                } catch (UnsupportedEncodingException e) {
                    // This exception should never occur.
                    if (AppLogger.isLoggingBlocked() || !isLogBody()) {
                        AppLogger.getInstance().log(Level.SEVERE, "Error: " + e.toString());
                    } else {
                        AppLogger.getInstance().log(Level.SEVERE, "Error: building request params");
                    }
                }
            }
        }

        return sb.toString();
    }

    public byte[] getBody() {
        return requestBody;
    }

    public String getQueryString() {
        // For example, "a=1&b=2" gives "?a=1&b=2", while null or "" gives "".
        return TextUtils.isEmpty(queryParams) ? "" : "?" + queryParams;
    }

    /**
     * Runs before the lock is taken and outside the try, so an exception thrown here leaves
     * execute() before the connector is initialised.
     */
    public void onBeforeExecute() {
    }

    /**
     * Override this method to control whether the request body is kept out of
     * the logs. Default behavior is to show the body in logs.
     *
     * @return TRUE to keep the request body out of the logs, FALSE to show it.
     */
    protected boolean isLogBody() {
        return false;
    }

    /**
     * Return the timeout for this request. Default value is 30000.
     *
     * @return Return the timeout for this request in milliseconds.
     */
    public int getTimeout() {
        return 30000;
    }

}
