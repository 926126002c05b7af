/*
 * Defines the HTTP connection contract. A caller inits a URL, method and certificate policy, sets
 * headers, timeouts and an optional body, calls connect to get a ConnectResponse, and finally
 * closes. ConnectResponse carries the status code and message with either a ready stream or an
 * InputStreamContainer that opens one on demand. Protocol and method names are shared constants
 * for implementations.
 */
package com.selnobex.seagatemedia.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstraction layer above HTTP connections
 * 
 */
public interface Connector {

	/**
	 * Defers opening the body stream until it is asked for.
	 */
	public static interface InputStreamContainer {
		
		public InputStream getInputStream() throws IOException;
	}

	public static class ConnectResponse {

		private int responseCode;
		private String responseMessage;
		private InputStreamContainer container;
		private InputStream inputStream;

		public ConnectResponse(
				int responseCode, 
				String responseMessage, 
				InputStreamContainer container) {
			super();
			this.responseCode = responseCode;
			this.responseMessage = responseMessage;
			this.container = container;
		}

		public ConnectResponse(
				int responseCode, 
				String responseMessage,
				InputStream inputStream) {
			super();
			this.responseCode = responseCode;
			this.responseMessage = responseMessage;
			this.inputStream = inputStream;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public String getResponseMessage() {
			return responseMessage;
		}

		public InputStream getInputStream() throws IOException {
			// A stream given at construction wins. Otherwise the container is asked on each call,
			// so the body is opened lazily.
			return inputStream == null ? container.getInputStream() : inputStream;
			
		}
		
	}
	public static final String PROTOCOL_HTTPS = "https";
	public static final String PROTOCOL_HTTP = "http";
	
	public static final String REQUEST_METHOD_HEAD = "HEAD";
	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";

	public abstract void addHeader(String name, String value);

	public abstract void close();

	public abstract ConnectResponse connect() throws IOException;

	public abstract int getConnectionTimeout();

	public abstract Set<String> getHeaderKeys();

	public abstract String[] getHeaders(String name);

	public abstract String getRequestMethod();

	public abstract Map<String, List<String>> getResponseHeaderFields();

	public abstract int getSocketTimeout();

	public abstract URL getURL() throws MalformedURLException;

	/**
	 * Must run before any other method, because the implementations create their request or
	 * connection here.
	 */
	public abstract void init(
			String url, 
			String method, 
			boolean validateCertificate)
			throws IOException, KeyManagementException, NoSuchAlgorithmException;

	public abstract void removeHeaders(String name);

	public abstract void setConnectionTimeout(int timeout);

	public abstract void setInput(InputStream input) throws IOException;

	public abstract void setInput(byte[] input) throws IOException;

	public abstract void setSocketTimeout(int timeout);
}
