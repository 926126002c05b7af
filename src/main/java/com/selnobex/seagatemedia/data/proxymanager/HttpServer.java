/*
 * Runs an embedded HTTP server on a port the OS picks, serving each accepted client on its own
 * ConnectionThread and accepting only GET requests, which it hands to ProxyManager with a
 * StreamingResponseEntity as the body. The constructor builds the HttpCore service and starts the
 * accept loop in run, which spawns one thread per socket and records it in the shared connections
 * set. For each GET the handler blocks on the connection thread's monitor until ProxyManager calls
 * prepare to set status and headers. HttpCore then calls writeTo, which retries
 * proxyManager.sendEntity and waits on the entity's monitor between attempts. stop closes the
 * listening socket, joins the accept thread and then drains the connections set.
 */
package com.selnobex.seagatemedia.data.proxymanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.ConnectionClosedException;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServer extends ProxyLog implements Runnable  {
    /**
     * Set by stop before the socket is closed, so run can tell the expected IOException from
     * accept apart from a real failure and skip logging it.
     */
    private boolean stopped;
    /**
     * Touched only on the accept thread; post-increment gives the first connection ordinal 0, and
     * each ordinal tags that connection's "SC#%d" log lines and context.
     */
    private int connectionCount;


	ProxyManager proxyManager;
	
    private final HttpParams params;
    private final ServerSocket serverSocket;
    private final HttpService httpService;
    /**
     * Guarded by its own monitor. Connection threads add and remove themselves while stop drains
     * it from another thread.
     */
    private Set<ConnectionThread> connections;

    private Thread serverThread;

	
	/**
	 * Throws IOException if the listening socket cannot be bound. Connect timeout is 10000 ms,
	 * read timeout 60000 ms, socket buffer 16 KiB; stale checking is off and TCP_NODELAY is on.
	 */
	public HttpServer(ProxyManager proxyManager2) throws IOException {
		proxyManager = proxyManager2;
    	this.params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(this.params, 10000);
        HttpConnectionParams.setSoTimeout(this.params, 60000);
        HttpConnectionParams.setSocketBufferSize(this.params, 16 * 1024);
        HttpConnectionParams.setStaleCheckingEnabled(this.params, false);
        HttpConnectionParams.setTcpNoDelay(this.params, true);
        // ResponseServer reads this parameter to fill the Server response header.
        this.params.setParameter("http.origin-server", "SatelliteProxy");
        
        // Set up server socket
        serverSocket = new ServerSocket(0);
        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        // The "*" pattern matches every request URI, so this one handler sees all requests and
        // filters by method itself.
        registry.register("*", new GetRequestHandler());

        // Set up the HTTP protocol processor
        BasicHttpProcessor httpproc = new BasicHttpProcessor();
        // Interceptors run in this order on each response before it is sent; the logging one is
        // last so it sees the headers the others added, such as Content-Length or
        // Transfer-Encoding from ResponseContent.
        httpproc.addInterceptor(new ResponseServer());
        httpproc.addInterceptor(new ResponseContent());
        httpproc.addInterceptor(new ResponseConnControl());
        httpproc.addInterceptor(new ResponseDate());
        httpproc.addInterceptor(new ResponseLoggingInterceptor());

        // Set up server itself.
        this.httpService = new HttpService(httpproc, 
                                           new DefaultConnectionReuseStrategy(), 
                                           new DefaultHttpResponseFactory());

        this.httpService.setParams(this.params);
        this.httpService.setHandlerResolver(registry);

        // Allocate set of connections
        connections = new HashSet<ConnectionThread>();

        // Accepting starts inside the constructor. The thread is non-daemon, so it keeps the JVM
        // alive until stop runs.
        serverThread = new Thread(this);
        serverThread.setDaemon(false);                
        serverThread.start();
    }
	
    /**
     * Closing the socket is what unblocks a pending accept, since interrupting the accept thread
     * alone does not; only then is the join in the next block able to return.
     */
    public void stop() {
        stopped=true;
        try {
            if (verbose) {
                log(2, "HTTPServer:->serversocket.close");
            }
            serverSocket.close();
            if (verbose) {
                log(2, "HTTPServer:<-serversocket.close");
            }
        } catch (Exception e) {
            if (errorLogging) {
                logWithThrowable(Integer.MIN_VALUE, "HTTPServer:Error closing server socket", e, new Object[0]);
            }
        }

        if (serverThread != null) {
            try {
                if (verbose) {
                    log(2, "HTTPServer:Interrupt server thread");
                }
                serverThread.interrupt();
                
                if (verbose) {
                    log(2, "HTTPServer:Join server thread");
                }
                serverThread.join();
                // Cleared so a second call to stop skips the interrupt and join.
                serverThread=null;
                if (verbose) {
                    log(2, "HTTPServer:Finished server thread");
                }
            } catch (Exception e) {
                if (errorLogging) {
                    logWithThrowable(Integer.MIN_VALUE, "HTTPServer:Error stopping thread", e, new Object[0]);
                }
            }
         }

         // Takes one connection under the lock but stops it outside the lock. stopConnection(true) joins
         // that thread, and its finally block needs the same lock to remove itself, so joining
         // while holding the lock would deadlock. The loop ends only when every connection thread
         // has exited.
         while (true) {
            ConnectionThread conn=null;
            synchronized (connections) {
                if (connections.isEmpty()==true) {
                    break;
                }
                if (verbose) {
                    log(2, "HTTPServer:Finished server threads");
                }
                Iterator<ConnectionThread> it = connections.iterator();
                // Any element will do; stopConnection(true) removes it, and so does the thread's
                // own finally block, so each pass shrinks the set.
                conn=it.next();
            }
            if (verbose) {
                log(2, "HTTPServer:Finished server thread stop(true)");
            }
            conn.stopConnection(true);
        }
    }

	
    /**
     * Callers need this to reach the server, as the port is chosen by the OS when the constructor
     * binds to port 0.
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void run() {
            if (verbose) {
                log(2, "HTTPServer:Listening on port " + this.serverSocket.getLocalPort());
            }

            // The interrupt flag is only checked between accepts; a thread blocked in accept
            // leaves the loop through the exception that closing the socket causes.
            while (!Thread.interrupted()) {
                try {
                    // Set up HTTP connection
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    conn.bind(socket, this.params);

                    // Start worker thread
                    ConnectionThread t = new ConnectionThread(this.httpService, conn, connectionCount++);
                    // Added before start so the thread's finally block can never try to remove
                    // itself before it is in the set, and stop can never miss a started thread.
                    synchronized (connections) {
                        connections.add(t);
                    }
                    // Daemon, unlike the accept thread, so open client connections alone do not
                    // keep the JVM alive.
                    t.setDaemon(true);                    
                    t.start();
                } catch (InterruptedIOException ex) {
                    break;
                } catch (IOException e) {
                    // An IOException after stop is the expected way out and is not logged. Any
                    // IOException ends accepting for good.
                    if (stopped==false) {
                        if (errorLogging) {
                            logWithThrowable(Integer.MIN_VALUE, "HTTPServer:Error initializing incoming connection", e, new Object[0]);
                        }
                    }
                    break;
                }
            }
            if (verbose) {
                log(2, "HTTPServer:thread ended");
            }
    }


    /**
     * Serves one client socket and loops over requests for as long as the connection stays open.
     */
    class ConnectionThread extends Thread {

        private final HttpService service;
        private final HttpServerConnection connection;
        private final int ordinal;

        public ConnectionThread(HttpService service, HttpServerConnection conn, int ordinal) {
            super();
            this.service = service;
            this.connection = conn;
            this.ordinal = ordinal;
        }

        public void run() {
            if (verbose) {
                log(2, "SC#%d: HTTPServer: New connection thread", ordinal);
            }
            // One context per connection, shared by every request on it; "ordinal" and "thread"
            // are read by the handler and the logging interceptor, while "Entity" is written by
            // the handler.
            HttpContext context = new BasicHttpContext(null);
            context.setAttribute("ordinal", new Integer(ordinal));
            context.setAttribute("thread", this);
            
            try {
                while (!Thread.interrupted() && this.connection.isOpen()) {
                	if (verbose) {
                    	log(2, "SC#%d: HTTPServer: ->httpservice.handleRequest", ordinal);                		
                	}
                    this.service.handleRequest(this.connection, context);
                	if (verbose) {
                    	log(2, "SC#%d: HTTPServer: <-httpservice.handleRequest", ordinal);                		
                	}
                    // The attribute is never cleared, so after a non-GET request it still holds
                    // the previous GET's entity, or null if this connection has not handled a GET
                    // yet.
                    StreamingResponseEntity streamingResponseEntity=(StreamingResponseEntity)context.getAttribute("Entity");
                    proxyManager.isEntityDone(streamingResponseEntity);
                }
            } catch (ConnectionClosedException ex) {
            	if (verbose) {
                    log(2, "SC#%d: HTTPServer:Client closed connection", ordinal);
            	}
            } catch (IOException ex) {
                if (errorLogging) {
                    logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:I/O error: ", ex, new Object[]{ordinal});
                }
            } catch (HttpException ex) {
                if (errorLogging) {
                    logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:HttpException: ", ex, new Object[]{ordinal});
                }
            } catch (Exception ex) {
                if (errorLogging) {
                    logWithThrowable(Integer.MIN_VALUE, "SC#%d: Exception: ", ex, new Object[]{ordinal});
                }
            } catch (Throwable ex) {
                if (errorLogging) {
                    logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:Error: ", ex, new Object[]{ordinal});
                }
            } finally {
                // Shuts the socket down before releasing the entity. Removal from the set is what
                // lets stop's drain loop finish.
                try {
                	// shutdown closes the socket at once without flushing, so a connection thread
                	// stuck writing does not block cleanup.
                	try {
                		this.connection.shutdown();
                	} catch (IOException ignore) {
                	}
                	// Only the entity of the last GET on this connection is passed to closeEntity;
                	// earlier ones were already passed to isEntityDone in the loop.
                	StreamingResponseEntity streamingResponseEntity=(StreamingResponseEntity)context.getAttribute("Entity");
                    if (streamingResponseEntity!=null) {
                    	proxyManager.closeEntity(streamingResponseEntity);
                    }
                    synchronized (connections) {
	                    HttpServer.this.connections.remove(this);
	                }
                } catch (Throwable ex) {
                    if (errorLogging) {
                        logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:Error: ", ex, new Object[]{ordinal});
                    }
                }
            }
        }

        /**
         * Closing the connection unblocks any read or write on the connection thread before it is
         * interrupted. join must be false when called from the connection thread itself, because a
         * thread joining itself waits forever.
         */
        public void stopConnection(boolean join) {        	
        	try {
        		if (verbose) {
                    log(2, "SC#%d: stop connection", ordinal);
            	}
        		connection.close();
	        } catch (IOException ex) {
	            if (errorLogging) {
	                logWithThrowable(Integer.MIN_VALUE, "SC#%d: stop Error: closing connection", ex, new Object[]{ordinal});
	            }
	        }                
            try {
            	if (verbose) {
                    log(2, "SC#%d: interrupt connection thread", ordinal);
            	}
	        	// Interrupts the connection thread this object represents, not the caller's
	        	// thread.
	        	interrupt();
	
	        	if (join) {
	        		if (verbose) {
	                    log(2, "SC#%d: join connection thread", ordinal);
	            	}
	        		join();
	            	if (verbose) {
	                    log(2, "SC#%d: after join connection thread", ordinal);
	            	}
	        	}
	        	if (verbose) {
                    log(2, "After join connection thread close");
	        	}
	            // Removal here also covers join=false, where the thread's finally block may not
	            // have run yet; removing an absent element does nothing.
	            synchronized (connections) {
	                if (connections.contains(this)) {
	                	connections.remove(this);
	                }
	            }
	        } catch (InterruptedException ex) {
	            try {
	            	if (verbose) {
	                    log(2, "SC#%d: stop connection", ordinal);
	            	}
	        		connection.close();
		            synchronized (connections) {
		                if (connections.contains(this)) {
		                	connections.remove(this);
		                }
		            }
		        } catch (IOException ex2) {
		            if (errorLogging) {
		                logWithThrowable(Integer.MIN_VALUE, "SC#%d: stop Error: closing connection", ex2, new Object[]{ordinal});
		            }
		        }
	            if (errorLogging) {
	                logWithThrowable(Integer.MIN_VALUE, "SC#%d: Error stopping connection thread", ex, new Object[]{ordinal});
	            }
	        }
        }
            
    }

    class GetRequestHandler implements HttpRequestHandler  {

        public GetRequestHandler() {
            super();
        }

        public void handle(
                final HttpRequest request, 
                final HttpResponse response, 
                final HttpContext context) throws HttpException, IOException {

            String method = request.getRequestLine().getMethod().toUpperCase();
            int ordinal = ((Integer)context.getAttribute("ordinal")).intValue();
            ConnectionThread thread = (ConnectionThread)context.getAttribute("thread");
            
            if (verbose) {
                log(2, "SC#%d: HTTPServer:RequestHandler.handle %s", ordinal, method);
            }

            // HttpService turns MethodNotSupportedException into an error response to the client,
            // so a non-GET request does not end the connection loop.
            if (!method.equals("GET")) {
                throw new MethodNotSupportedException(method + " method not supported"); 
            }
            // The connection thread's monitor is the handshake object: prepare sets ready and
            // notifies under it, and the loop below waits on it.
            StreamingResponseEntity entity=new StreamingResponseEntity(ordinal, response, thread);
    		context.setAttribute("Entity", entity);
    		// prepare may run inside this call or later on another thread; because ready is
    		// checked and set under the same monitor, a notify that happens before the wait is not
    		// lost.
    		proxyManager.handleGetRequest(request,response,entity);
    		
            // Block until the response status and headers have been prepared
            synchronized (thread) {
				// isInterrupted does not clear the flag, so an interrupt from stopConnection is
				// still visible to the connection loop afterwards.
				while (!thread.isInterrupted()) {
					if (entity.ready) {
						break;
					}
					try {
						if (verbose) {
				            log(2, "SC#%d: HTTPServer:wait for response header sending", ordinal);
						}
		                // Releases the monitor while waiting; re-checking ready in the loop also
		                // covers spurious wakeups.
		                thread.wait();
		                if (verbose) {
				            log(2, "SC#%d: HTTPServer:wait for response header sending ended", ordinal);
		                }
					} catch (InterruptedException e) {
			            if (errorLogging) {
			                logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:writeTo: ", e, new Object[]{ordinal});
			            }
			            // Only this connection is stopped, without join because this runs on the
			            // connection thread. The server and the other connections keep running.
			            thread.stopConnection(false);           
						break;
					}
				}
			}
            
            if (verbose) {
                log(2, "SC#%d: HTTPServer:RequestHandler.handle return", ordinal);
            }
        }
    }

	/**
	 * Response body for one GET, filled in by ProxyManager through prepare and sendEntity and
	 * written by HttpCore through writeTo.
	 */
	public class StreamingResponseEntity extends AbstractHttpEntity {
		/**
		 * Written and read only while holding the connection thread's monitor.
		 */
		public boolean ready;
		
        /**
         * Zero until prepare sets it; HttpCore's ResponseContent uses it for Content-Length, and a
         * negative value makes it fall back to chunked or close-delimited output.
         */
        public long contentLength; 
        public HttpResponse response;
        ConnectionThread thread;
        
        public volatile boolean cancelled;
        public ProxyManager.DownloadListener source;
    	int connectionId;
    	
    	StreamingResponseEntity(int connectionId, HttpResponse response, ConnectionThread th) {
    		this.connectionId=connectionId;
    		this.response=response;
			this.thread=th;
    	}
    	
		/**
		 * With ranged true, start 100, end 199 and mediafilesize 1000, the header becomes
		 * "Content-Range: bytes 100-199/1000"; the status code is used as given.
		 */
		public void prepare(int statuscode, long contentLength, boolean ranged, long start, long end, long mediafilesize) {
    		response.setStatusCode(statuscode);
    		this.contentLength=contentLength;
	    	response.setHeader("Content-Type","application/octet-stream");
    		if (ranged) {
				String crange="bytes " + start + "-" + end + "/" + mediafilesize;
				response.setHeader("Content-Range",crange);
	    	}
			// The entity is attached before ready is set, so when the handler wakes the response
			// already carries its body.
			response.setEntity(this);
			if (verbose)
				log(2, "SC#%d: HTTPServer:setStatusCode(%d)", connectionId, statuscode);

			synchronized(thread) {
		    	ready=true;
		    	thread.notify();
			}
		}

    	/**
    	 * forceClose becomes stopConnection's join flag, so with true the caller blocks until the
    	 * connection thread ends and must not be that thread.
    	 */
    	public void invalidate(ProxyManager.InvalidationCause cause, boolean forceClose) {
    		if (verbose) {
            	log(2, "SC#%d: HTTPServer:invalidateWithCause %s", connectionId, cause.toString());
    		}
    		
			thread.stopConnection(forceClose);
    	}

		@Override
		public InputStream getContent() {
			if (verbose) {
            	log(2, "SC#%d: HTTPServer:getContent", connectionId);
            }
            return null;
            
        }

		@Override
		public long getContentLength() {
		        if (verbose) {
	            	log(2, "SC#%d: HTTPServer:getContentLength ret %d" ,connectionId, contentLength);
		        }
		        return contentLength;
		}

        public boolean isRepeatable() {
            if (verbose) {
            	log(2, "SC#%d: HTTPServer:isRepeatable",connectionId);
            }
            return false;
        }

        public boolean isStreaming() {
            if (verbose) {
            	log(2, "SC#%d: HTTPServer:isStreaming",connectionId);
            }
            return true;
        }
        
		/**
		 * Runs on the connection thread while HttpService writes the response and returns once
		 * sendEntity reports true. If cancelled is already set it calls sendEntity again without
		 * waiting; otherwise it waits for a notify on this entity, such as the one
		 * setCancelled(true) sends.
		 */
		public void writeTo(OutputStream outputStream) throws IOException {
	        if (verbose) {
	        	log(2, "SC#%d: HTTPServer:writeTo",connectionId);
	        }
	        
			while (!proxyManager.sendEntity(this,outputStream)) {
				try {
					synchronized(this) {
						// cancelled is checked under the same lock setCancelled uses, so a cancel
						// arriving between sendEntity and wait is not lost.
						if (cancelled==false) {
							if (warnEnabled)
								log(4,"SC#%d: HTTPServer:writeTo wait\n",connectionId);
							wait();
							if (warnEnabled)
								log(4,"SC#%d: HTTPServer:writeTo wait ended\n",connectionId);
						}
					}
				} catch (InterruptedException e) {
		            if (errorLogging) {
		                logWithThrowable(Integer.MIN_VALUE, "SC#%d: HTTPServer:writeTo: ", e, new Object[]{connectionId});
		            }
		            // The stream is closed and only this connection stopped, without join because
		            // this runs on the connection thread, as in the handler.
		            outputStream.flush();
		            outputStream.close();
		            thread.stopConnection(false);           
					break;
				}
			}
	        if (verbose) {
	        	log(2, "SC#%d: HTTPServer:writeTo returns",connectionId);
	        }
	        
		}

	    /**
	     * Only a true value notifies, waking a writeTo blocked in wait; false just clears the
	     * flag.
	     */
	    public void setCancelled(boolean cancelled) {
			synchronized(this) {
		    	this.cancelled=cancelled;
		    	if (cancelled) {
		        	this.notify();
		    	}
			}
		}
	}

    /**
     * Static helper that turns any response into a 404 with a short HTML body, without needing a
     * server instance.
     */
    public static void sendServerNotReady(HttpResponse response) {
    	response.setStatusCode(HttpStatus.SC_NOT_FOUND);
    	// EntityTemplate runs the producer only when HttpCore writes the body, and reports no
    	// fixed length.
    	EntityTemplate entity = new EntityTemplate(new ContentProducer() {

    		public void writeTo(final OutputStream outstream) throws IOException {
    			OutputStreamWriter writer = new OutputStreamWriter(
                outstream, "UTF-8");
   				writer.write("<html><body><h1>");
   				writer.write("Server not ready");
   				writer.write("</h1></body></html>");
   				// The writer buffers, so flush is required; it is not closed because that would
   				// close the stream HttpCore owns.
   				writer.flush();
   		}
   	});
    
   	entity.setContentType("text/html; charset=UTF-8");
   	response.setEntity(entity);
   }

    /**
     * Logs the status line when verbose is on, and each header only when bit 8 of logFlags and
     * dumpEnabled are also set.
     */
    class ResponseLoggingInterceptor implements HttpResponseInterceptor {

        public void process(final HttpResponse response, final HttpContext context) {
        	// The connection thread stores "ordinal" in the context before any request, and this
        	// interceptor runs only inside handleRequest with that context, so the attribute is
        	// present.
        	int connectionId=((Integer)context.getAttribute("ordinal")).intValue();
    		if (verbose) {
                log(2, "SC#%d: HTTPServer:Response interceptor. Status: %s", connectionId,response.getStatusLine());

	    		if ((logFlags & 8) != 0) {
		    		for (Header h : response.getAllHeaders()) {
		    			if (dumpEnabled) {
		    				log(8, "SC#%d: HTTPServer: Response Header '%s':'%s'\n", connectionId, h.getName(), h.getValue());
		    			}
		    		}
	    		}
    		}
   		}
    };



}
