package com.selnobex.seagatemedia.data.proxymanager;

import com.selnobex.seagatemedia.business.NasCredentialManager;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.DefaultedHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/*
 * This class makes HTTP requests.
 */
public class DownloadHttpRequest extends ProxyLog implements Runnable {
	// Thread that executes the HTTP request
	Thread thread;

	// The request
	HttpGet request;

	// Url of the request and an optional extra header
	String url, headerName, headerValue;

	// Proxy manager that receives result of request
	ProxyManager manager;
	ProxyManager.DownloadListener listener;

	// Start and last byte to include in the request
	long rangeStart, rangeEnd;

	/**
	 * Set by cancel(). run() reads it so that an exception caused by cancelling is reported as
	 * "stopped" (-6) rather than as an I/O error (-3).
	 */
	boolean cancelled;
	public boolean isRunning() {
		synchronized(this) {return thread != null;}
	}

	/* Stop the thread */
	public void cancel(boolean waitForThread) {

		// Copies of thread and request are taken under the lock, then the abort and join happen
		// outside it. run()'s finally block needs the same lock to clear these fields, so joining
		// while holding the lock would deadlock.
		Thread theThread;
		HttpGet theRequest;

		synchronized(this) {
			cancelled = true;
			// Capture the thread and request, because clean up is performed
			// elsewhere
			if (thread == null) {
				if (verbose) {
					log(VERBOSE, "DownloadHTTPRequest.cancel thread == null");
				}
				return;
			}
			theThread = thread;
			theRequest = request;
		}
		// First abort the request
		if (theRequest != null) {

			if (verbose) {
				log(VERBOSE, "DownloadHTTPRequest.cancel GetRequest.abort");
			}

			try {
				// Aborting first makes a blocked execute() or read() throw, so run() reaches its
				// catch and finally blocks.
				theRequest.abort();
			} catch (Exception ex) {

				if (errorLogging) {
					log(ERROR, "Error: " + ex.getMessage());
				}
			}
		}

		try {

			if (verbose) {
				log(VERBOSE, "DownloadHTTPRequest.cancel Interrupt download thread "
						+ theThread);
			}

			// Interrupt the thread, to make it stop waiting on I/O
			theThread.interrupt();

			if (waitForThread) {

				if (verbose) {
					log(VERBOSE, "DownloadHTTPRequest.cancel join download thread "
							+ theThread);
				}

				theThread.join();
				// run() also clears this field in its finally block. After join() it is already
				// null or is set again here.
				synchronized(this) {thread = null;}

				if (verbose) {
					log(VERBOSE, "DownloadHTTPRequest.cancel Finished server thread");
				}
			}

		} catch (InterruptedException ex) {

			if (errorLogging) {
				log(ERROR, "Error stopping thread " + ex.getMessage());
			}
		}
	}

	/* Start the HTTP request in a thread */
	void start(ProxyManager manager, ProxyManager.DownloadListener listener, String url, long start,
			long end, String headerName, String headerValue) {
		synchronized(this) {
			if (thread != null) {
				if (errorLogging) {
					log(ERROR, "Error: HTTP request already running");
				}
				return;
			}
			this.url = url;
			this.manager = manager;
			this.listener = listener;
			rangeStart = start;
			rangeEnd = end;
			this.headerName = headerName;
			this.headerValue = headerValue;
			// A non-null thread marks a request in flight. A second start() during that time is
			// logged and ignored.
			thread = new Thread(this);
			thread.setDaemon(false);
			thread.start();
		}
	}

	/* Thread function to receive the request */
	@Override
	public void run() {

		// Stays -1 when no response status was ever read.
		int code = -1;
		InputStream inputStream = null;
		String description = null;
		DefaultHttpClient httpclient = null;

		try {
			try {
				if (verbose) {
					log(VERBOSE, "Fetching data from DownloadHTTPRequest");
				}

				httpclient = new DefaultHttpClient();
				NasCredentialManager.configureClient(httpclient);
				HttpGet httpGet = new HttpGet(url);

				synchronized(this) {request = httpGet;};

				// If a range was set, make an HTTP range request, otherwise get the
				// entire thing.
				if (rangeStart >= 0) {
					String rangeValue;
					if (rangeEnd >= 0) {
						rangeValue = "bytes=" + rangeStart + "-" + rangeEnd;
					} else {
						rangeValue = "bytes=" + rangeStart + "-";
					}
					httpGet.addHeader("Range", rangeValue);
				}
				if (headerName != null) {
					httpGet.addHeader(headerName, this.headerValue);
				}

				//set timeout 
				HttpParams initialParams =new BasicHttpParams();
				// Connecting times out after 10 s, and each socket read after 60 s.
				HttpConnectionParams.setConnectionTimeout(initialParams, 10*1000);
				HttpConnectionParams.setSoTimeout(initialParams, 60*1000);
				HttpParams userParms = httpclient.getParams();
				// Values set in initialParams win. Anything not set falls back to the client's own
				// parameters.
				HttpParams mergedParas = new DefaultedHttpParams(initialParams, userParms);
				httpGet.setParams(mergedParas);
				HttpResponse response = httpclient.execute(httpGet);

				if (verbose) {
					StatusLine status = response.getStatusLine();
					log(VERBOSE, "HTTP Response Code = " + status.getStatusCode());

				}

				// Tell the proxyManager of the arrival of headers
				manager.onHeaders(this, response);

				StatusLine statusLine = response.getStatusLine();
				code = statusLine.getStatusCode();

				// Check the response code.
				if (((200 == code) || (206 == code))) {

					HttpEntity entity;

					entity = response.getEntity();
					inputStream = entity.getContent();

					byte[] buffer = new byte[4096];

					// Loop receiving data while not interrupted.
					while (!thread.isInterrupted()) {
						int nread = inputStream.read(buffer);
						if (nread >= 1) {
							manager.onData(this, buffer, nread);
							continue;
						}

						if (verbose) {
							log(VERBOSE, "HTTPRequest: stream.read ret " + nread);
						}
						break;
					}

					inputStream.close();
					// -5 marks a fully received body, matching ProxyLog.defaultCode.
					code = -5;

				} else if (400 == code) {
					manager.handleBadRequest(url);
				} else {

					if (errorLogging) {
						log(ERROR, "Error: unknown HTTP code %d", code);
					}

					description = "Unknown respone code";
				}
			} catch (Exception ex) {

				// Close the stream on error or interruption.
				if (null != inputStream) {

					try {
						inputStream.close();
					} catch (IOException ex2) {
						log(ERROR, "Error: Close input stream code %d", code);
					}
				}
				if (cancelled) {
					description = "stopped";
					code = -6;
				} else {
					if (errorLogging) {
						log(ERROR, "IOException in DownloadHTTPRequest.run", ex);
					}
					description = "IOException " + ex;
					code = -3;
				}
			}
		} finally {

			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}

			if (verbose) {
				log(VERBOSE, "->downloadEnded");
			}

			try {
				// Reached once on every path. Codes are -1 (no response), -3 (exception), -5 (body
				// done), -6 (cancelled), or the HTTP status. Exceptions thrown here are only
				// logged, and the fields are still cleared so isRunning() turns false.
				manager.onDownloadError(this, description, code);

				if (verbose) {
					log(VERBOSE, "<-downloadEnded");
				}

			} catch (Exception ex) {

				if (verbose) {
					log(VERBOSE, "<-downloadEnded with error" + ex.getMessage());
				}
			} finally {
				synchronized (this) {thread = null;request=null;}
			}

		}

	}
}
