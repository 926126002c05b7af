/*
 * Checks a service status endpoint by opening an HttpURLConnection directly and records the body
 * or a failure status in an InfoStatusResponse2. A caller-supplied base URL can replace the
 * endpoint's own path prefix, and the timeout defaults to 5000 ms. execute holds ConnectionLock
 * while connecting, does not follow redirects, reads the body only on HTTP 200 and maps any other
 * code through ErrorCode2. Exceptions such as timeouts are stored on the response.
 */
package com.selnobex.seagatemedia.data.request2;

import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.InfoStatusResponse2;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.network.ConnectionLock;
import com.selnobex.seagatemedia.network.IOHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

@ApiEndpoint(
		path = "serviceStatus"
)
public class ServiceStatusRequest2 extends ApiRequest {

	/**
	 * When non-null this replaces path() as the URL prefix, so the check can target a host other
	 * than the default one.
	 */
	private String baseUrl;
	private int timeout;

	private final int defaultTimeout = 5000; /* timeout in ms */

	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}

	/**
	 * Uses defaultTimeout, 5000 ms, for both connect and read.
	 */
	public ServiceStatusRequest2(String baseUrl) {
		this.baseUrl = baseUrl;
		this.timeout = defaultTimeout;
	}
	
	public ServiceStatusRequest2(String baseUrl, int timeout) {
		this.baseUrl = baseUrl;
		this.timeout = timeout;
	}
	
	@Override
	public String getPath() {
		String prefix = baseUrl != null ? baseUrl : path();
		return prefix + buildUrlPath();
	}

	public InfoStatusResponse2 retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new InfoStatusResponse2();
		}
		return (InfoStatusResponse2)mResponse;
	}
	
	@Override
	public String getHttpMethod() {
		return "GET";
	}
	
	@Override
	public void execute(){
		InfoStatusResponse2 response = retryIfAllowed();
		HttpURLConnection connection = null;
		long start = System.currentTimeMillis();
		try {
			ConnectionLock.getInstance().acquire();
			URL url = new URL(this.getPath() + this.getQueryString());
			connection = (HttpURLConnection) url.openConnection();
			// Redirects are not followed, so a 301, 302 or 307 surfaces as its own code, is
			// logged, and is then treated as a failure below.
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(getTimeout());
            connection.setReadTimeout(getTimeout());
            connection.setUseCaches(false);

			int responseCode = connection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// getHttpMethod returns "GET" here, so on 200 the body is always read unless a
				// subclass returns "HEAD".
				if(!getHttpMethod().equals("HEAD")){
					InputStream responseStream = connection.getInputStream();
					byte[] body = IOHelper.readFully(responseStream);
					response.setBody(body);
				}
			} else if ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (responseCode == 307)){
				AppLogger.getInstance().log(Level.WARNING, "REDIRECT OCCURRED DURING NETWORK PING_UNREACHABLE_SERVER !!!!!!!");
			}
			
			// Any non-200 code, redirects included, becomes the response status; for example 404
			// is passed to ErrorCode2.fromStatusCode(404).
			if (responseCode != HttpURLConnection.HTTP_OK) {
				AppLogger.getInstance().log(Level.WARNING, "Network ping request failed with error code: " + responseCode);
	            response.setStatus(ErrorCode2.fromStatusCode(responseCode));
			}
		} catch (Exception err) {
			if(AppLogger.isLoggingBlocked()){
				AppLogger.getInstance().log(Level.SEVERE ,"Exception while connecting to endpoint: " + this.getPath() + this.getQueryString() + " time:" + (System.currentTimeMillis() - start));
			}
			// Connect or read timeouts and malformed URLs arrive here and are stored as the
			// response's error instead of propagating.
			response.setErrorException(err);
		} finally {
			// The lock is released and the connection is closed on every path, so other requests
			// that share ConnectionLock are not left waiting.
			ConnectionLock.getInstance().release();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Returns the per-instance value, which execute applies to both the connect and the read
	 * timeout.
	 */
	@Override
	public int getTimeout() {
		return this.timeout;
	}

	@Override
	public int getPriority() {
		// Returns 7 with LAN or WAN access, otherwise 1.
		if (isLanAccessible() || isWanAccessible()) {
			return 7;
		} else {
			return 1;
		}
	}

}
