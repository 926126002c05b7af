/*
 * Sends a form POST that asks the server to create a music playlist file from a name and a list of
 * song entries. The constructor prepares a credential-configured HttpClient. execute then runs
 * sendRequest, which posts ownerId, url, force_flag and a JSON song list, and feeds a 200 reply's
 * JSON into the ApiResponse held in the inherited mResponse field. retryIfAllowed creates that
 * object on first use, so results and errors land on the same instance that getResponse returns.
 * stop raises a volatile flag that sendRequest checks before sending and after the reply,
 * discarding late replies.
 */
package com.selnobex.seagatemedia.data.request2;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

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
 * for making a api call for making Music Playlist (.m3u).
 */
@ApiEndpoint(path = "createPlaylist")
public class CreatePlaylistRequest extends ApiRequest {

    private String name;
    private List<String> songs;
    private final boolean forceFlag;
    /**
     * Volatile so that a stop() from another thread is visible inside sendRequest without locking.
     */
    private volatile boolean cancelled;
    private HttpClient client;

    public CreatePlaylistRequest(List<String> songList, String playlistName, boolean forceFlag) {

        this.name = playlistName;
        this.songs = songList;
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
            // Returning here posts nothing and leaves the response without data or error.
            if (cancelled) {
                return;
            }
            HttpPost httppost = new HttpPost(getPath());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("ownerId", MediaUtils2.getDeviceId()));
            // The file name gets the .m3u extension, so a name of Road trip is sent as Road
            // trip.m3u.
            nameValuePairs.add(new BasicNameValuePair("url", name + ".m3u"));
            nameValuePairs.add(new BasicNameValuePair("force_flag", Boolean.toString(forceFlag)));

            // For two songs the value is {"data":{"count":2,"songs":["x.mp3","y.mp3"]}}. count is
            // always the list size, and an empty list sends count 0 with an empty array.
            JsonObject data = new JsonObject();
            JsonObject finalObj = new JsonObject();
            try {
                data.addProperty("count", songs.size());
                JsonArray sData = new JsonArray();
                for (String song: songs) {
                    sData.add(new JsonPrimitive(song));
                }
                data.add("songs", sData);
                finalObj.add("data", data);
            } catch (com.google.gson.JsonParseException e) {
                e.printStackTrace();
            }
            // The key songs names both this form field and the array inside the JSON.
            nameValuePairs.add(new BasicNameValuePair("songs", finalObj.toString()));

            httppost.setEntity(
                    new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)
            );
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "Executing request " + httppost.getRequestLine());
            }

            HttpResponse response = client.execute(httppost);

            // A reply that arrives after stop() is dropped without reading its body.
            if (cancelled) {
                return;
            }

            // Statuses other than 200 are neither parsed nor recorded as an error.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");

                // UTF-8 is the fallback charset used when the reply's content type names none.
                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                JsonParser parser = new JsonParser();
                JsonObject root = parser.parse(result).getAsJsonObject();
                retryIfAllowed().parseResponse(root);
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            // Parse errors and I/O failures both end here and are kept on the response for the
            // caller.
            retryIfAllowed().setErrorException(e);
        }
    }

    /**
     * Lazily creates the ApiResponse and casts mResponse back to it; the parse and error steps
     * both go through this method.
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
        // Marks the request cancelled before delegating, so a sendRequest already running stops at
        // its next check.
        cancelled = true;
        super.stop();
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }
}
