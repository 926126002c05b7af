/*
 * Posts a form request asking the server to create a photo playlist file from a name and a list of
 * photo entries. execute runs sendRequest, which builds the form fields and sends them with the
 * HttpClient the constructor configured through NasCredentialManager. A 200 reply has its JSON
 * body parsed into the ApiResponse. The ApiResponse is created lazily by retryIfAllowed in the
 * inherited mResponse field, so getResponse, the parse step and the error path share one instance.
 * stop sets a cancelled flag that sendRequest checks before building the request and again after
 * the reply arrives.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * for making a api call for creating Photo Playlist (.ppls).
 */
@ApiEndpoint(path = "createPhotoPlaylist")
public class CreatePhotoPlaylistRequest extends ApiRequest {

    private String name;
    private List<String> photos;
    private final boolean forceFlag;
    /**
     * Volatile so that a stop() made on another thread is seen by a running sendRequest.
     */
    private volatile boolean cancelled;

    /**
     * One client per request object, set up with NAS credentials in the constructor and used as it
     * is by sendRequest.
     */
    private HttpClient client;

    public CreatePhotoPlaylistRequest(List<String> photoList, String playlistName, boolean forceFlag) {

        this.name = playlistName;
        this.photos = photoList;
        this.forceFlag = forceFlag;
        client = new DefaultHttpClient();
        NasCredentialManager.configureClient(client);
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    private void sendRequest() {
        try {
            // Stopped before sending: nothing is posted and the response is left as it was, so
            // getResponse may return an empty ApiResponse.
            if (cancelled) {
                return;
            }

            HttpPost httppost = new HttpPost(getPath());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("ownerId", MediaUtils2.getDeviceId()));
            // The extension is appended here, so a name of Holiday is sent as Holiday.ppls.
            nameValuePairs.add(new BasicNameValuePair("url", name + ".ppls"));
            // Sent as the text true or false.
            nameValuePairs.add(new BasicNameValuePair("force_flag", Boolean.toString(forceFlag)));

            // For two entries the body becomes {"data":{"count":2,"Photos":["a.jpg","b.jpg"]}}. An
            // empty list gives count 0 and an empty array. A null list throws a
            // NullPointerException, which the outer catch records.
            JsonObject data = new JsonObject();
            JsonObject finalObj = new JsonObject();
            try {
                data.addProperty("count", photos.size());
                JsonArray sData = new JsonArray();
                for (String photo: photos) {
                    sData.add(new JsonPrimitive(photo));
                }
                data.add("Photos", sData);
                finalObj.add("data", data);
            } catch (com.google.gson.JsonParseException e) {
                e.printStackTrace();
            }
            // The whole JSON text is one form field value, so UrlEncodedFormEntity percent-encodes
            // it along with the other fields.
            nameValuePairs.add(new BasicNameValuePair("Photos", finalObj.toString()));

            httppost.setEntity(
                    new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)
            );
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "Executing request " + httppost.getRequestLine());
            }

            HttpResponse response = client.execute(httppost);

            // A stop() during the blocking execute call drops the reply unread, leaving the
            // response unparsed.
            if (cancelled) {
                return;
            }

            // Only a 200 reply is parsed; any other status leaves the response with neither data
            // nor an error.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");
                HttpEntity resEntity = response.getEntity();

                JsonParser parser = new JsonParser();
                // getAsJsonObject throws if the body is an array or a primitive; that exception,
                // like a network failure, ends in the catch below.
                JsonObject root = parser.parse(EntityUtils.toString(resEntity)).getAsJsonObject();

                retryIfAllowed().parseResponse(root);
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            // Stores the failure on the shared response, where the caller reads it through
            // getResponse.
            retryIfAllowed().setErrorException(e);
        }
    }

    /**
     * Creates the ApiResponse on first use and keeps it in mResponse, so every later call returns
     * that same object.
     */
    public ApiResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new ApiResponse();
        }
        return (ApiResponse)mResponse;
    }

    @Override
    public String getPath() {
        return path() + buildUrlPath();
    }

    @Override
    public void execute() {
        sendRequest();
    }

    @Override
    public void stop() {
        // Set before the base stop so that a sendRequest already in progress sees it at its next
        // check.
        cancelled = true;
        super.stop();
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }
}
