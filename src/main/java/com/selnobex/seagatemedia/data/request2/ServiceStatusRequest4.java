/*
 * Queries the serviceStatus endpoint, at an explicit base URL or the default one, and parses the
 * reply into an InfoStatusResponse2. It drives a Connector from ConnectorFactory directly, under
 * the shared ConnectionLock, and uses the constructor's timeout for both the connect and the read.
 * A 200 body is read fully and parsed, any other status becomes an error code on the response, and
 * an exception is stored on the response. In every case execute returns normally.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse2;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.network.Connector;
import com.selnobex.seagatemedia.network.ConnectorFactory;
import com.selnobex.seagatemedia.network.IOHelper;

import java.util.logging.Level;

@ApiEndpoint(path = "serviceStatus")
public class ServiceStatusRequest4 extends ApiRequest {
    /**
     * Used by the one-argument constructor and passed unchanged to the connector as both the
     * connection timeout and the socket timeout.
     */
    private final int defaultTimeout = 5000;
    private String baseUrl;
    private int timeout;

    @Override
    public BaseResponse getResponse() {
        return this.getOrCreateResponse();
    }

    public ServiceStatusRequest4(String baseUrl) {
        this.baseUrl = baseUrl;
        timeout = defaultTimeout;
    }

    public ServiceStatusRequest4(String baseUrl, int timeout) {
        this.baseUrl = baseUrl;
        this.timeout = timeout;
    }

    @Override
    public String getPath() {
        // A null base URL falls back to getBaseUrl, so new ServiceStatusRequest4(null) targets the
        // usual device address.
        if (baseUrl != null) {
            return baseUrl + buildUrlPath();
        }
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public void execute() {
        final InfoStatusResponse2 resp = getOrCreateResponse();

        final Connector connector = ConnectorFactory.getDefault();

        // Called before the URL is built, so any query parameters it sets are included by
        // getQueryString.
        onBeforeExecute();

        // Used only to report the elapsed time when the connection throws.
        final long start = System.currentTimeMillis();
        try {
            // Holding the lock serializes this request with every other holder of the same
            // ConnectionLock for the whole connect and read.
            ConnectionLock.getInstance().acquire();

            connector.init(getPath() + getQueryString(), getHttpMethod(), false);
            connector.setConnectionTimeout(getTimeout());
            connector.setSocketTimeout(getTimeout());
            connector.addHeader("Content-type", "application/x-www-form-urlencoded");
            connector.addHeader("User-Agent", "Android Seagate Media");

            // A body is attached only when it is non-null and non-empty; a plain GET with no body
            // sends none.
            if (getBody() != null && getBody().length != 0) {
                if (AppLogger.isLoggingBlocked() || !isLogBody()) {
                    AppLogger.getInstance().log(Level.INFO, "LOG params : "
                            + new String(getBody()));
                } else {
                    AppLogger.getInstance().log(Level.INFO,
                            "LOG params : " + getPath());
                }
                connector.setInput(getBody());
            }

            Connector.ConnectResponse connResp = connector.connect();
            AppLogger.getInstance().log(
                    Level.WARNING,
                    "HTTP response code is: "
                            + connResp.getResponseCode());

            int status = connResp.getResponseCode();
            if (status == 200) {
                // A HEAD reply has no body, so on success it leaves the response empty; this only
                // matters if a subclass overrides getHttpMethod.
                if (!getHttpMethod().equals("HEAD")) {
                    String contents = new String(IOHelper.readFully(connResp
                            .getInputStream()));
                    resp.parseContent(contents);
                }
            } else {
                // Redirect codes are logged separately but are still treated as failures, and
                // ErrorCode2.fromResponseCode maps them like any other status.
                if (status == 302 || status == 301 || status == 307) {
                    AppLogger.getInstance().log(Level.WARNING, "REDIRECT OCCURRED DURING NETWORK PING_UNREACHABLE_SERVER !!!!!!!");
                }

                AppLogger.getInstance().log(
                        Level.WARNING,
                        "Network ping request failed with error code: "
                                + status);
                resp.setErrorCode( ErrorCode2
                        .fromResponseCode(status));
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.SEVERE, "Exception while connecting to endpoint: " + " time:" + (System.currentTimeMillis() - start));
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            resp.setErrorException(e);
        } finally {
            // Runs on every path, so an exception or an error status cannot leave the lock held or
            // the connector open.
            ConnectionLock.getInstance().release();

            connector.close();
        }
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public int getPriority() {
        // Priority is 7 when the device is reachable over WAN or LAN, otherwise 1.
        if (isWanAccessible() || isLanAccessible()) {
            return 7;
        }
        return 1;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }

    public InfoStatusResponse2 getOrCreateResponse() {
        // Created once and reused, so the caller reads the same response execute filled.
        if (mResponse == null) {
            mResponse = new InfoStatusResponse2();
        }
        return (InfoStatusResponse2) mResponse;
    }
}
