/*
 * Deletes PHOTO albums on the drive through a form POST to the deleteAlbum endpoint and keeps the
 * reply on a lazily created OptionalIdResponse. execute calls sendRequest directly, which builds
 * the JSON payload from the stored count and ids, sends it, and parses a 200 reply into the
 * response from retryIfAllowed. Any exception is caught and stored on that same response. A
 * volatile cancelled flag, set by stop, is read before the send and after the reply. The finally
 * block drains any reply body and then shuts the client down.
 */
package com.selnobex.seagatemedia.data.request2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.response.OptionalIdResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

@ApiEndpoint(path = "deleteAlbum")
public class DeletePhotoAlbumRequest extends ApiRequest {

    /**
     * Passed through unchanged as the count field of the payload.
     */
    private int count;
    /**
     * The constructor replaces this list; a null argument makes the loop in sendRequest throw, and
     * that exception is recorded on the response.
     */
    private List<String> albumIds = new ArrayList<String>();

    /**
     * Configured once in the constructor and shut down at the end of sendRequest.
     */
    private HttpClient httpClient;

    // Status of the request.
    private volatile boolean cancelled;


    @Override
    public BaseResponse getResponse() {
        // Returns the shared object that sendRequest fills with a parsed result or an exception.
        return retryIfAllowed();
    }

    public DeletePhotoAlbumRequest(int count,List<String> albumIds) {

        this.count = count;
        this.albumIds = albumIds;

        httpClient = new DefaultHttpClient();
        // The client has to be configured before execute is called, since sendRequest applies no
        // setup of its own.
        NasCredentialManager.configureClient(httpClient);

    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Picks 14 when either LAN or WAN access is available, and 13 otherwise.
        return (isLanAccessible() || isWanAccessible()) ? 14
                : 13;
    }

    private void sendRequest() {

        // Starts as null so the finally block can tell whether a reply was ever received.
        HttpResponse response = null;
        try {

            // A stop before sending skips everything except the cleanup in finally.
            if (cancelled) {
                return;
            }

            HttpPost httppost = new HttpPost(getPath());

            JsonObject cparam = new JsonObject();
            JsonObject jsonObject = new JsonObject();

            try {

                // Ids p1 and p2 with count 2 produce {"data":{"count":2,"albums":["p1","p2"]}}.
                cparam.addProperty("count", count);
                JsonArray albumId = new JsonArray();

                for (String id : albumIds) {
                    albumId.add(new JsonPrimitive(id));
                }

                cparam.add("albums", albumId);

                jsonObject.add("data", cparam);

            } catch (JsonParseException e) {
                e.printStackTrace();
            }


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("type", "PHOTO"));
            // The JSON document goes out as one URL-encoded form value, next to the fixed PHOTO
            // type.
            nameValuePairs.add(new BasicNameValuePair("albumToDelete", jsonObject.toString()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request " + httppost.getRequestLine());
            }
            // Execute HTTP Post Request
            response = httpClient.execute(httppost);

            // A stop during the call leaves the reply unread here, and the finally block drains
            // it.
            if (cancelled) {
                return;
            }

            // Non-200 replies are neither parsed nor stored as errors.
            if (response.getStatusLine().getStatusCode() == 200) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");
                HttpEntity entity = response.getEntity();
                String resultStr = EntityUtils.toString(entity);
                JsonParser parser = new JsonParser();
                // A body that is not a JSON object throws here, and the exception is stored by the
                // catch block.
                JsonObject jsonObj = parser.parse(resultStr).getAsJsonObject();

                OptionalIdResponse optIdResponse = retryIfAllowed();
                optIdResponse.parseResponse(jsonObj);

            }

        } catch (Exception e) {
            // Catches every failure from building, sending and parsing, so execute itself never
            // throws an Exception.
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            OptionalIdResponse optIdResponse = retryIfAllowed();
            optIdResponse.setErrorException(e);
        } finally {
            // Releases whatever body remains, including a reply skipped by cancellation or by a
            // non-200 status. The IOException is ignored so that shutdown below still runs.
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException ignored) {
                }
            }
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void execute() {
        sendRequest();
    }

    @Override
    public void stop() {
        // Only sets the flag; it cannot interrupt a send that has already started.
        cancelled = true;
        super.stop();
    }

    /**
     * Creates the OptionalIdResponse the first time and casts mResponse to it; the cast throws if
     * mResponse holds another type.
     */
    public OptionalIdResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new OptionalIdResponse();
        }
        return (OptionalIdResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

}
