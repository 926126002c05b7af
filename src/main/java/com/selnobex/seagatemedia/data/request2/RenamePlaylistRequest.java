/*
 * Renames a playlist on the device with a GET and parses the JSON reply into an
 * OptIdQueryResponse. The constructor stores the owner, the version, the new name and the first
 * URL, and builds a credential-configured HttpClient. execute calls sendRequest, which fills
 * queryParams through onBeforeExecute, forms the URL through getPath, sends it and parses the
 * result or records an error on the response from retryIfAllowed. stop marks the request cancelled
 * through a volatile flag that is checked before and after the call.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.OptIdQueryResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

@ApiEndpoint(
		path = "renamePlaylist"
)
public class RenamePlaylistRequest extends ApiRequest {
	
	private String ownerId;
	private int versionNo;
	private String newName;
	private String url;
	
	private HttpClient httpClient;
	/**
	 * Written by stop() and read by sendRequest across threads; volatile makes the change visible.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Keeps only the first URL. An empty list leaves url null so the query omits it, and a null
	 * list throws NullPointerException at size().
	 */
	public RenamePlaylistRequest(String ownerId, int versionNo, List<String> urls, String newName) {
		this.ownerId = ownerId;
		this.versionNo = versionNo;
		this.newName = newName;
		if (urls.size() > 0) {
			this.url = urls.get(0);
		}
		httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
	}
	
	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}
	
	@Override
	public void onBeforeExecute() {
		// The LinkedHashMap yields url, newName, ownerId, versionNo in that order. Null values are
		// skipped, while versionNo, for example 5 becoming "5", is always sent.
		Map<String, String> fieldToValues = new LinkedHashMap<String, String>();
		if (url != null) {
			fieldToValues.put("url", url);
		}
		if (newName != null) {
			fieldToValues.put("newName", newName);
		}
		if (ownerId != null) {
			fieldToValues.put("ownerId", ownerId);
		}
		fieldToValues.put("versionNo", versionNo + "");
		this.queryParams = encodeParams(fieldToValues);
	}
	
	@Override
	public String getPath() {
		return path() + buildUrlPath() + this.getQueryString();
	}
	
	/**
	 * Creates one OptIdQueryResponse lazily and reuses it, so getResponse sees whatever
	 * sendRequest stored; another type in mResponse makes the cast throw.
	 */
	public OptIdQueryResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new OptIdQueryResponse();
		}
		return (OptIdQueryResponse)mResponse;
	}
	
			private void sendRequest() {
				try {		
					// A request cancelled before execute never builds its query or opens a
					// connection.
					if (cancelled) return;
					
					this.onBeforeExecute();
					
					HttpGet request = new HttpGet(this.getPath());
					
					if (AppLogger.isLoggingBlocked()) {
						AppLogger.getInstance().log(Level.INFO, "Executing request " + request.getRequestLine());
					}
					
			    	HttpResponse response = httpClient.execute(request);
			    	
			    	if (cancelled) return; /* no point to continue after connecting */
			    	
			    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			    		AppLogger.getInstance().log(Level.WARNING, "HTTP GET succeeded");
			    		HttpEntity entity = response.getEntity();
						String contentString = EntityUtils.toString(entity);
						com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
						// Malformed JSON or a non-object root throws, and the catch records it as
						// the response's error.
						com.google.gson.JsonObject root = parser.parse(contentString).getAsJsonObject();				
						OptIdQueryResponse resp = this.retryIfAllowed();
						resp.parseResponse(root);
			    	} else {
			    		// Non-200 replies become an Exception holding the status line.
			    		this.retryIfAllowed().setErrorException(new Exception("HTTP GET failed: " + response.getStatusLine()));
			    	}
				} catch (Exception e) {
			        AppLogger.getInstance().logWithThrowable(Level.WARNING, "Request failed ", e );
					this.retryIfAllowed().setErrorException(e);
				} finally {
					// Releases the client's connections whether the call succeeded, failed or was
					// cancelled.
					httpClient.getConnectionManager().shutdown();
				}
			}  
			    
			/*
			 * (non-Javadoc)
			 * @see com.selnobex.seagatemedia.data.request.ApiRequest#execute()
			 */
			@Override
			public void execute() {
				sendRequest();
			}
			
			/*
			 * (non-Javadoc)
			 * @see com.selnobex.seagatemedia.data.request.ApiRequest#stop()
			 */
			@Override
			public void stop() {
				cancelled = true;
				super.stop();
			}

			@Override
			public String getHttpMethod() {
				return null;
			}
}
