/*
 * Implements Connector on top of the Apache HttpClient. init must come first: it builds the
 * HttpUriRequest for HEAD, GET or POST and a DefaultHttpClient. When an https URL is opened
 * without certificate validation, the client gets its own TLS socket factory, and in every case a
 * redirect handler reports each redirect target's host to the network state manager. Header,
 * timeout and body methods then act on that request and client, connect executes it and captures
 * the response headers, and close aborts it. The response body is read later through
 * ApacheInputStreamContainer.
 */
package com.selnobex.seagatemedia.network;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RedirectLocations;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class ApacheConnector implements Connector {

	/**
	 * ApacheInputStreamContainer
	 * 
	 */
	public static class ApacheInputStreamContainer implements InputStreamContainer {

		/**
		 * The body is taken from this response's entity only when getInputStream is called.
		 */
		private HttpResponse response;

		public ApacheInputStreamContainer(HttpResponse resp) {
			response = resp;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return response.getEntity().getContent();
		}
	}
	/**
	 * Decides which responses are redirects and where they lead. An optional listener hears about
	 * each redirect URI.
	 */
	static class DefaultRedirectHandler implements RedirectHandler {

		public interface RedirectListener {
			void onRedirectOccurred(URI uri);
		}

		private RedirectListener listener;

		public DefaultRedirectHandler() {
			this(null);
		}

		DefaultRedirectHandler(RedirectListener listener) {
			super();
			this.listener = listener;
		}

		public boolean isRedirectRequested(
				final HttpResponse response,
				HttpContext context) {
			if (response == null) {
				throw new IllegalArgumentException("HTTP response may not be null");
			}

			int statusCode = response.getStatusLine().getStatusCode();
			// Only 301, 302, 303 and 307 count as redirects. Any other code, 300 and 305 included,
			// goes back to the caller as the final response.
			switch (statusCode) {
			case HttpStatus.SC_MOVED_TEMPORARILY:
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_SEE_OTHER:
			case HttpStatus.SC_TEMPORARY_REDIRECT:
				AppLogger.getInstance().log(Level.WARNING, "REDIRECT REQUESTED !!!!");
				return true;
			default:
				return false;
			} //end of switch
		}

		public URI getLocationURI(final HttpResponse response, final HttpContext context)
				throws ProtocolException {
			if (response == null) {
				throw new IllegalArgumentException("HTTP response may not be null");
			}

			//get the location header to find out where to redirect to
			Header locationHeader = response.getFirstHeader("location");
			if (locationHeader == null) {
				// got a redirect response, but no location header
				throw new ProtocolException("Received redirect response " + response.getStatusLine()
						+ " but no location header");
			}
			// Spaces are escaped before parsing because java.net.URI rejects them, e.g. "/my
			// files/a" becomes "/my%20files/a".
			String location = locationHeader.getValue().replaceAll(" ","%20");

			URI uri;
			try {
				uri = new URI(location);
			} catch (URISyntaxException ex) {
				throw new ProtocolException("Invalid redirect URI: " + location, ex);
			}

			// The listener gets the URI as parsed from the header, before a relative location is
			// resolved below.
			if (this.listener != null) {
				this.listener.onRedirectOccurred(uri);
			}

			HttpParams params = response.getParams();

			// rfc2616 demands the location value be a complete URI
			// Location       = "Location" ":" absoluteURI
			if (!uri.isAbsolute()) {
				// A relative location is resolved against the current request URI, made absolute
				// with the target host. For example, a location "b.mp3" after a request for
				// "/music/a.mp3" becomes "/music/b.mp3" on that host. When
				// REJECT_RELATIVE_REDIRECT is set, such locations throw instead.
				if (params.isParameterTrue(ClientPNames.REJECT_RELATIVE_REDIRECT)) {
					throw new ProtocolException("Relative redirect location '"
							+ uri + "' not allowed");
				}
				// Adjust location URI
				HttpHost target = (HttpHost)
						context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
				if (target == null) {
					throw new IllegalStateException("Target host not available " +
							"in the HTTP context");
				}

				HttpRequest request = (HttpRequest)
						context.getAttribute(ExecutionContext.HTTP_REQUEST);

				try {
					URI requestURI = new URI(request.getRequestLine().getUri());
					URI absoluteRequestURI = URIUtils.rewriteURI(requestURI, target, true);
					uri = URIUtils.resolve(absoluteRequestURI, uri);
				} catch (URISyntaxException ex) {
					throw new ProtocolException(ex.getMessage(), ex);
				}

			}

			// Each visited target is recorded in the context's RedirectLocations, so a loop ends
			// in CircularRedirectException instead of repeating.
			if (params.isParameterFalse(ClientPNames.ALLOW_CIRCULAR_REDIRECTS)) {

				RedirectLocations redirectLocations = (RedirectLocations)
						context.getAttribute(ClientContext.REDIRECT_LOCATIONS);

				if (redirectLocations == null) {
					redirectLocations = new RedirectLocations();
					context.setAttribute(ClientContext.REDIRECT_LOCATIONS, redirectLocations);
				}
				URI redirectURI;
				// The fragment is dropped before the comparison, so "/p#x" and "/p#y" count as the
				// same location.
				if (uri.getFragment() != null) {
					try {
						HttpHost target = new HttpHost(
								uri.getHost(), 
								uri.getPort(), 
								uri.getScheme());
						redirectURI = URIUtils.rewriteURI(uri, target, true);
					} catch (URISyntaxException ex) {
						throw new ProtocolException(ex.getMessage(), ex);
					}
				} else {
					redirectURI = uri;
				}
				if (redirectLocations.contains(redirectURI)) {
					throw new CircularRedirectException("Circular redirect to '" +
							redirectURI + "'");
				} else {
					redirectLocations.add(redirectURI);
				}
			}
			// The returned URI keeps any fragment; only the loop check uses the stripped form.
			return uri;
		}
	}

	/**
	 * NaiveSSLSocketFactory
	 * 
	 */
	static class NaiveSSLSocketFactory implements LayeredSocketFactory, org.apache.http.conn.scheme.SocketFactory {

		/**
		 * Built from a TLS SSLContext whose only trust manager is NaiveTrustManager and which has
		 * no key managers, so no client certificate is offered.
		 */
		private SSLSocketFactory socketFactory;

		private static SocketFactory instance;

		protected NaiveSSLSocketFactory() {

			try {
				// Create a trust manager that does not validate certificate chains	
				TrustManager[] trustAllCerts = new TrustManager[] { new NaiveTrustManager() };	

				// Install the all-trusting trust manager	
				SSLContext sc = SSLContext.getInstance("TLS");	
				sc.init(new KeyManager[0], trustAllCerts, new SecureRandom());	
				socketFactory = sc.getSocketFactory();
			} catch (Throwable tx) {
				// rethrow lets checked exceptions such as NoSuchAlgorithmException leave the
				// constructor without being declared.
				throw rethrow(tx);
			}
		}

		/**
		 * Creates one shared instance lazily; every https scheme registered by init uses it.
		 */
		public final static SocketFactory getInstance() {

			if (instance == null) {
				instance = new NaiveSSLSocketFactory();
			}

			return instance;
		}

		//LayeredSocketFactory
		@Override
		public Socket createSocket() throws IOException {
			return socketFactory.createSocket();
		}

		//LayeredSocketFactory
		@Override
		public Socket connectSocket(
				final Socket socket, 
				String host,
				int port,
				InetAddress localAddress,
				int localPort,
				HttpParams params) 
						throws IOException {

			int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
			int soTimeout = HttpConnectionParams.getSoTimeout(params);

			InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
			// Reuses a socket the connection manager already made, or else creates a new
			// unconnected one. Either way it must be an SSLSocket, or the cast fails.
			SSLSocket sslSocket = (SSLSocket) (socket != null ? socket : createSocket());

			// Binds only when a local address or a positive port is asked for. A negative port
			// then becomes 0, meaning any free port, e.g. an address with port -1 binds to that
			// address on an ephemeral port.
			if ((localAddress != null) || (localPort > 0)) {
				// we need to bind explicitly
				if (localPort < 0) {
					localPort = 0;
				}
				InetSocketAddress isa =
						new InetSocketAddress(localAddress, localPort);
				sslSocket.bind(isa);
			}

			// Both timeouts come from the client's params, and 0 in either means no limit.
			sslSocket.connect(remoteAddress, connTimeout);
			sslSocket.setSoTimeout(soTimeout);

			return sslSocket;
		}

		@Override
		public Socket createSocket(
				final Socket socket, 
				final String host, 
				final int port,
				final boolean autoClose)
						throws IOException {
			return socketFactory.createSocket(socket, host, port, autoClose);
		}

		@Override
		public boolean isSecure(
				final Socket socket) {
			// Always reports the connection as TLS, whatever socket is passed.
			return true;
		}
	}

	/**
	 * NaiveTrustManager
	 * 
	 */
	static class NaiveTrustManager implements X509TrustManager {

		/**
		 * Both check methods return without throwing, so every chain is accepted, and
		 * getAcceptedIssuers returns null.
		 */
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) { }
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) { }
		@Override
		public X509Certificate[] getAcceptedIssuers() { return null; }	
	}

	private HttpClient client;
	private HttpUriRequest request;
	/**
	 * Rebuilt by each connect from that response; null before the first connect.
	 */
	private Map<String, List<String>> responseHeaderFields;

	/**
	 * The unchecked cast lets any Throwable, checked or not, be thrown without a throws clause.
	 * The RuntimeException return type lets callers write "throw rethrow(tx)", so the compiler
	 * sees that path end.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
		throw (T) throwable;
	}

	@Override
	public void addHeader(String name, String value) {
		// Adds rather than replaces, so two calls with one name send the header twice. request is
		// null until init.
		Header header = new BasicHeader(name, value);
		request.addHeader(header);
	}

	@Override
	public void close() {
		// Aborting the request also cuts off a response body that is still being read.
		request.abort();
	}

	@Override
	public ConnectResponse connect() 
			throws IOException {

		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().logInfo("Execute request:" + request.getURI());
		}
		// client.execute follows redirects through DefaultRedirectHandler, so the status is that
		// of the final response.
		HttpResponse response = client.execute(request);
		int ret = response.getStatusLine().getStatusCode();
		if (AppLogger.isLoggingBlocked()) {
			AppLogger.getInstance().logInfo("Request:" + request.getURI() + " ret:" + ret);
		}
		String msg = response.getStatusLine().getReasonPhrase();
		InputStreamContainer container = new ApacheInputStreamContainer(response);

		// Names are kept exactly as received. Repeated headers such as two Set-Cookie lines
		// collect under one key in arrival order, but names that differ only in case get separate
		// keys.
		responseHeaderFields = new HashMap<String, List<String>>();

		for (Header h : response.getAllHeaders()) {
			List<String> values = responseHeaderFields.get(h.getName());
			if (values == null) {
				values = new ArrayList<String>();
				responseHeaderFields.put(h.getName(), values);
			}
			values.add(h.getValue());
		}

		return new ConnectResponse(ret, msg, container);
	}

	@Override
	public int getConnectionTimeout() {
		// Read from the client params, so it is the value set through setConnectionTimeout, or
		// else the client default.
		return HttpConnectionParams.getConnectionTimeout(client.getParams());
	}

	@Override
	public Set<String> getHeaderKeys() {

		// getHeaderKeys and getHeaders report request headers, not response headers.
		Header[] headers = request.getAllHeaders();
		Set<String> ret = new HashSet<String>();

		for (Header header : headers) {
			ret.add(header.getName());
		}

		return ret;
	}

	@Override
	public String[] getHeaders(String name) {

		Header[] headers = request.getHeaders(name);
		// Empty when no header of that name was added.
		String[] ret = new String[headers.length];

		for (int i = 0 ; i < headers.length ; i++) {
			ret[i] = headers[i].getValue();
		}

		return ret;
	}

	@Override
	public String getRequestMethod() {
		return request.getMethod();
	}

	@Override
	public Map<String, List<String>> getResponseHeaderFields() {
		return responseHeaderFields;
	}

	@Override
	public int getSocketTimeout() {
		return HttpConnectionParams.getSoTimeout(client.getParams());
	}

	@Override
	public URL getURL() {

		URL ret = null;

		try {
			ret = request.getURI().toURL();
		} catch (Throwable tx) {
			// A MalformedURLException, e.g. for a URI without a scheme, is rethrown unchecked even
			// though it is not declared here.
			throw rethrow(tx);
		}

		return ret;
	}

	@Override
	public void init(
			String url, 
			String method,
			boolean validateCertificate) {

		// Matches HEAD, GET and POST case-sensitively, so "get" throws IllegalArgumentException.
		if (method.equals(Connector.REQUEST_METHOD_HEAD)) {
			request = new HttpHead(url);	

		} else if (method.equals(Connector.REQUEST_METHOD_GET)) {
			request = new HttpGet(url);	

		} else if(method.equals(Connector.REQUEST_METHOD_POST)) {
			request = new HttpPost(url);
		} else {
			throw new IllegalArgumentException("Unhandled request method: " + method);
		}

		// A plain default client is used unless an https URL is opened with validateCertificate
		// false; an http URL always gets it. The scheme comparison is case-sensitive.
		if (request.getURI().getScheme().equals(PROTOCOL_HTTPS) && !validateCertificate) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Defaults are https on 443 through the shared NaiveSSLSocketFactory and plain http on
			// 80; a port in the URL overrides them.
			schemeRegistry.register(new Scheme(PROTOCOL_HTTPS, NaiveSSLSocketFactory.getInstance(), 443));
			schemeRegistry.register(new Scheme(PROTOCOL_HTTP, PlainSocketFactory.getSocketFactory(), 80));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

			client = new DefaultHttpClient(ccm, params);
			// Only this branch passes the client to NasCredentialManager.configureClient.
			NasCredentialManager.configureClient(client);
		} else {
			client = new DefaultHttpClient();
		}

		((DefaultHttpClient)client).setRedirectHandler(new DefaultRedirectHandler(new DefaultRedirectHandler.RedirectListener(){

			@Override
			public void onRedirectOccurred(URI uri) {

				// Each redirect sets networkStateManager's host to the redirect target's host,
				// using the BusinessManager looked up from ServiceLocator.
				BusinessManager businessManager = ServiceLocator.get(BusinessManager.class);
				businessManager.networkStateManager.setHost(uri.getHost());
			}
		}));

	}

	@Override
	public void removeHeaders(String name) {
		request.removeHeaders(name);
	}

	@Override
	public void setConnectionTimeout(int timeout) {
		// Changes the client's params, so it affects only requests executed afterwards; call it
		// between init and connect.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
	}

	/**
	 * Valid only after init with POST; for HEAD or GET the cast throws ClassCastException. The
	 * whole array becomes the request body.
	 */
	@Override
	public void setInput(byte[] input) 
			throws IOException {
		((HttpPost)request).setEntity(new ByteArrayEntity(input));
	}

	@Override
	public void setInput(InputStream input) 
			throws IOException {
		// Streaming bodies are not supported here, only the byte array overload.
		throw new UnsupportedOperationException("Not implemented!");
	}

	@Override
	public void setSocketTimeout(int timeout) {
		// Like the connection timeout, this must be set before connect to take effect.
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
	}
}
