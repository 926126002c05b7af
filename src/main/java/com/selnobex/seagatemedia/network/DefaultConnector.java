/*
 * Implements Connector over HttpURLConnection. init opens the connection and sets the method; when
 * validation is off for https, it installs the socket factory from NaiveTrustManager and the
 * verifier from NaiveHostnameVerifier. addHeader and removeHeaders update both the connection and
 * a local map that getHeaderKeys and getHeaders read. setInput writes the body straight away, and
 * connect reads the status, which sends the request if it has not been sent yet.
 */
package com.selnobex.seagatemedia.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class DefaultConnector implements Connector {
 
	public static class DefaultInputStreamContainer implements InputStreamContainer {

		private HttpURLConnection connection;
		
		public DefaultInputStreamContainer(
				final HttpURLConnection conn) {
			super();
			this.connection = conn;
		}
		
		@Override
		public InputStream getInputStream() throws IOException {
			return connection.getInputStream();
		}
		
	}
	private HttpURLConnection conn;
	/**
	 * Keeps one value per name: a second addHeader with the same name replaces the map entry,
	 * while the connection keeps both.
	 */
	private Map<String, String> headers;

	public void addHeader(String name, String value) {
		headers.put(name, value);
		conn.addRequestProperty(name, value);
	}

	public void close() {
		conn.disconnect();
	}

	public ConnectResponse connect() 
			throws IOException {
		
		int responseCode = conn.getResponseCode();
		String responseMessage = conn.getResponseMessage();

		InputStreamContainer container = new DefaultInputStreamContainer(conn);
		ConnectResponse ret = new ConnectResponse(
				responseCode,
				responseMessage,
				container);
		
		return ret;
	}

	public int getConnectionTimeout() {
		return conn.getConnectTimeout();
	}

	public Set<String> getHeaderKeys() {
		return headers.keySet();
	}

	public String[] getHeaders(String name) {
		// Always a one-element array; its element is null for a name that was never added.
		return new String[] { headers.get(name) };
	}

	public String getRequestMethod() {
		return conn.getRequestMethod();
	}

	public Map<String, List<String>> getResponseHeaderFields() {
		// Unlike ApacheConnector, this map comes from the connection itself and includes the
		// status line under a null key.
		return conn.getHeaderFields();
	}

	public int getSocketTimeout() {
		return conn.getReadTimeout();
	}

	public URL getURL() {
		return conn.getURL();
	}

	public void init(
			String url, 
			String method,
			boolean validateCertificate)
			throws IOException, 
			KeyManagementException, 
			NoSuchAlgorithmException {
		conn = (HttpURLConnection) new URL(url).openConnection();
		
		// setFollowRedirects is static, so it turns on redirect following for every
		// HttpURLConnection created in the process afterwards, not just this one.
		HttpURLConnection.setFollowRedirects(true);
		headers = new HashMap<String, String>();
		
		if (conn instanceof HttpsURLConnection && !validateCertificate) {
			HttpsURLConnection httpsConn = (HttpsURLConnection)conn;
			httpsConn.setSSLSocketFactory( NaiveTrustManager.getSocketFactory() );	
			httpsConn.setHostnameVerifier( NaiveHostnameVerifier.getInstance() );
		}
			
		// The method must be set before the connection is made; setInput and connect make it, so
		// init has to come first.
		conn.setRequestMethod( method );
	}

	public void removeHeaders(String name) {
		headers.remove(name);
		conn.setRequestProperty(name, null);
	}

	public void setConnectionTimeout(int timeout) {
		conn.setConnectTimeout(timeout);
	}

	public void setInput(InputStream input) 
			throws IOException {
		// setDoOutput must come before getOutputStream, and opening the output sends the request
		// headers, so add headers and timeouts before setInput.
		conn.setDoOutput(true);
		IOHelper.transfer(input, conn.getOutputStream());
	}

	public void setInput(byte[] input) 
			throws IOException {
		conn.setDoOutput(true);
		// The stream is left open here, and connect reads the response after it.
		conn.getOutputStream().write(input);
	}

	public void setSocketTimeout(int timeout) {
		conn.setReadTimeout(timeout);
	}
}
