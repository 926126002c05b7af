/*
 * Posts a folder list and a service ID to the server as JSON inside a URL-encoded form field. It
 * uses its own Apache HttpClient by overriding execute. The constructor records the list, its size
 * and the ID, and configures the client through NasCredentialManager. sendRequest builds the JSON,
 * posts it, and stores either the parsed reply or an error in the lazily created ApiResponse. Any
 * exception is caught and stored there, not thrown.
 */
package com.selnobex.seagatemedia.data.request2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.data.task.ErrorCode2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@ApiEndpoint(path = "setCloudSyncFolder")
public class SetCloudSyncFolderRequest extends ApiRequest {

    /**
     * One client per request, configured once in the constructor and used by each execute call.
     */
    HttpClient httpClient;

    /**
     * Kept by reference, so entries added to the caller's list before sending are posted. count
     * still reflects the size at construction.
     */
    private List<String> folders;
    private final int serviceId;

    /**
     * Captured at construction. For example, a list of 2 that grows to 3 before sending posts 3
     * folders with count 2. An empty list posts count 0 alongside one "" entry.
     */
    private int folderCount;

    public SetCloudSyncFolderRequest(int serviceId, List<String> folders) {
        this.serviceId = serviceId;
        this.folders = folders;
        // folders must be non-null, since size() is called here.
        this.folderCount = folders.size();

        httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    private void sendRequest() {

        // The URL is computed at send time from getBaseUrl() and buildUrlPath().
        HttpPost httpPost = new HttpPost(getPath());

        try {
            JsonObject readOnly = new JsonObject();
            JsonObject data = new JsonObject();
            JsonArray folderArray = new JsonArray();

            for (int i = 0; i < folders.size(); i++) {
                folderArray.add(new JsonPrimitive(folders.get(i)));
            }

            // An empty folder list is sent as a single empty entry.
            if (folderArray.size() == 0) {
                // An empty list produces {"data":{"count":0,"serviceID":N,"folders":[""]}}.
                folderArray.add(new JsonPrimitive(""));
            }

            try {
                // Folders ["a","b"] with serviceId 3 give
                // {"data":{"count":2,"serviceID":3,"folders":["a","b"]}}.
                readOnly.addProperty("count", Integer.valueOf(folderCount));
                readOnly.addProperty("serviceID", Integer.valueOf(serviceId));
                readOnly.add("folders", folderArray);
                data.add("data", readOnly);
            } catch (JsonParseException e) {
                // The error is logged and sending continues with whatever properties were added
                // before the throw.
                AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            }

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The whole JSON text is sent as the value of a single form field named folders,
            // URL-encoded in UTF-8 by the entity below.
            nameValuePairs.add(new BasicNameValuePair("folders", data.toString()));

            if (AppLogger.isLoggingBlocked()) {
                // Parameters are logged only when AppLogger.isLoggingBlocked() returns true.
                AppLogger.getInstance().logMessage(Level.INFO, "Parameters: " + nameValuePairs);
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                    HTTP.UTF_8));

            httpPost.setHeader("Accept", "application/json");
            // The form content type matches the UrlEncodedFormEntity body, and the Accept header
            // asks for a JSON reply.
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().logMessage(Level.INFO,
                        "Executing request " + httpPost.getRequestLine());
            }

            // Blocks the calling thread until the server replies or the client throws.
            HttpResponse response = httpClient.execute(httpPost);
            // Only status 200 is parsed. Any other status has its body discarded and becomes
            // the response status, so the response fails.
            if (response.getStatusLine().getStatusCode() == 200) {
                AppLogger.getInstance().logMessage(Level.WARNING, "HTTP POST succeeded");
                HttpEntity responseEntity = response.getEntity();

                JsonParser parser = new JsonParser();
                // The body must be a JSON object. Otherwise parsing or getAsJsonObject throws, and
                // the generic catch records the error.
                JsonObject jobject = parser.parse(EntityUtils.toString(responseEntity))
                        .getAsJsonObject();
                retryIfAllowed().parseResponse(jobject);
            } else {
                retryIfAllowed().setStatus(ErrorCode2.fromHttpCode(response.getStatusLine().getStatusCode()));
                if (response.getEntity() != null) {
                    // Draining the unread entity lets the client release the connection.
                    response.getEntity().consumeContent();
                }
            }
        } catch (ClientProtocolException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            retryIfAllowed().setErrorException(e);
        } catch (IOException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            retryIfAllowed().setErrorException(e);
        } catch (Exception e) {
            AppLogger.getInstance().logThrowableWithStack(Level.SEVERE, e);
            retryIfAllowed().setErrorException(e);
        }
    }

    @Override
    public void execute() {
        // Replaces the inherited execution with sendRequest, which posts through this class's own
        // client.
        sendRequest();
    }

    @Override
    public String getHttpMethod() {
        // Reports POST, which matches what sendRequest sends.
        return "POST";
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    public ApiResponse retryIfAllowed() {

        // Lazily created and reused. sendRequest writes into this same object, so getResponse
        // returns the result of the last send.
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }

        return (ApiResponse) mResponse;
    }

}
