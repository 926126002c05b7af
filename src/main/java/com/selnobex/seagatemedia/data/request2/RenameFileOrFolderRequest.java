/*
 * Renames a file or folder on the device with a GET and parses the JSON reply into an
 * OptIdValueResponse. The constructor takes primary and fallback URL lists plus the new name and
 * builds a credential-configured HttpClient. execute runs sendRequest, which calls onBeforeExecute
 * to choose one URL and build the query, forms the address with getPath, sends it and parses or
 * records an error on the response from retryIfAllowed. stop sets a volatile flag that is checked
 * before and after the network call.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.ArrayList;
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
import com.selnobex.seagatemedia.data.response.OptIdValueResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

@ApiEndpoint(
		path = "renameFileOrFolder"
)
public class RenameFileOrFolderRequest extends ApiRequest{
	
	/**
	 * The constructor replaces both initial lists with its arguments, so a null argument makes
	 * onBeforeExecute throw at size().
	 */
	private List<String> urls = new ArrayList<String>();
    private List<String> fallbackUrls = new ArrayList<String>();
	private String newName;

    private HttpClient httpClient;
    /**
     * Written by stop() and read by sendRequest; volatile so that the write is seen across
     * threads.
     */
    private volatile boolean cancelled;

	@Override
	public BaseResponse getResponse() {
		return retryIfAllowed();
	}

	@Override
	public String getHttpMethod() {
		return "GET";
	}
	
	public RenameFileOrFolderRequest(List<String> fallbackUrls, List<String> urls, String newName) {
	    this.fallbackUrls = fallbackUrls;
		this.urls = urls;
		this.newName = newName;
		
		httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
	}
	
	@Override
	public int getPriority() {
		// Gives 14 when LAN or WAN access exists and 13 otherwise, both above the 7/1 pair used by
		// other requests here.
		if (isLanAccessible() || isWanAccessible()) {
			return 14;
		} else {
			return 13;
		}
	}
	
	@Override
    public String getPath() {
        return path() + buildUrlPath() + this.getQueryString();
    }

	@Override
	public void onBeforeExecute() {
		
		Map<String, String> fieldToValues = new LinkedHashMap<String, String>();
		// Only the first element of each list is considered, and the primary list wins. For
		// example, urls = [] and fallbackUrls = ["a"] gives url=a, urls = [null] also falls
		// through to "a", and if both lists are empty no url parameter is sent.
		if (urls.size() > 0 && urls.get(0) != null) {
			fieldToValues.put("url", urls.get(0));
		} else if (fallbackUrls.size() > 0 && fallbackUrls.get(0) != null) {
		    // Otherwise use the fallback URL
		    fieldToValues.put("url", fallbackUrls.get(0));
		}
		// The newName parameter is sent only when a name was given.
		if (this.newName != null) {
		    fieldToValues.put("newName", newName);
		}
		
		this.queryParams = encodeParams(fieldToValues);
	}
	
	/**
	 * One OptIdValueResponse is created on first use and shared by the parse and error paths; a
	 * differently typed mResponse would make the cast throw.
	 */
	public OptIdValueResponse retryIfAllowed() {
		if (mResponse == null) {
			mResponse = new OptIdValueResponse();
		}
		return (OptIdValueResponse)mResponse;
	}
	
		private void sendRequest() {
			try {		
				if (cancelled) return;
				
				// Must precede getPath so that queryParams holds the chosen URL and name.
				this.onBeforeExecute();
				
				HttpGet request = new HttpGet(this.getPath());
				
				if (AppLogger.isLoggingBlocked()) {
					AppLogger.getInstance().log(Level.INFO, "Executing request " + request.getRequestLine());
				}
				
		    	HttpResponse response = httpClient.execute(request);
		    	
		    	// A cancel during the call returns without touching the response; finally still
		    	// runs.
		    	if (cancelled) return;
		    	
		    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    		AppLogger.getInstance().log(Level.WARNING, "HTTP GET succeeded");
		    		HttpEntity entity = response.getEntity();
					String contentString = EntityUtils.toString(entity);
					com.google.gson.JsonParser parser = new com.google.gson.JsonParser();
					com.google.gson.JsonObject root = parser.parse(contentString).getAsJsonObject();				
					OptIdValueResponse resp = this.retryIfAllowed();
					resp.parseResponse(root);
		    	} else {
		    		this.retryIfAllowed().setErrorException(new Exception("HTTP GET failed: " + response.getStatusLine()));
		    		// On a failed status the entity is consumed so its content stream is released
		    		// before the client is shut down.
		    		if (response.getEntity() != null) {
		    			response.getEntity().consumeContent();
		    		}
		    	}
			} catch (Exception e) {
		        AppLogger.getInstance().logWithThrowable(Level.WARNING, "Request failed ", e );
				// Any exception from building the URL, the network call or JSON parsing ends up as
				// the response's error.
				this.retryIfAllowed().setErrorException(e);
			} finally {
				// Releases connections on every exit path, including the cancelled returns.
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

}
