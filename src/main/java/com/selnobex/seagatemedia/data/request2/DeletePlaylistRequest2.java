/*
 * Removes songs from a playlist by posting an owner id and a JSON list of item ids to the
 * deletePlaylist endpoint. The constructor captures the inputs and prepares an HTTP client, and
 * execute performs the whole exchange synchronously through sendRequest. A 200 reply is parsed
 * into the BulkOperationResponse from retryIfAllowed, and any exception is stored on that same
 * object. stop raises a volatile flag that sendRequest reads before sending and after receiving.
 * The finally block drains any reply body before shutting the client down.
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
import com.selnobex.seagatemedia.data.response.BulkOperationResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

@Deprecated
@ApiEndpoint(path = "deletePlaylist")
public class DeletePlaylistRequest2 extends ApiRequest {

    /**
     * Put into the payload unchanged; no check ties it to the length of items.
     */
    private int count;
    /**
     * Travels as a separate form field, not inside the JSON.
     */
    private String ownerId;
    /**
     * Overwritten in the constructor; a null argument causes the loop in sendRequest to throw, and
     * that exception is stored on the response.
     */
    private List<String> items = new ArrayList<String>();

    /**
     * Created once in the constructor and shut down after the single send.
     */
    private HttpClient httpClient;

    // Status of the request.
    private volatile boolean cancelled;

    @Override
    public BaseResponse getResponse() {
        // The same object that sendRequest fills, so callers read its result or error after
        // execute returns.
        return retryIfAllowed();
    }

    public DeletePlaylistRequest2(int count,String ownerId,List<String> items) {

        this.count = count;
        this.ownerId = ownerId;
        this.items = items;

        httpClient = new DefaultHttpClient();
        // Setup must be done before execute, since sendRequest uses the client as it is.
        NasCredentialManager.configureClient(httpClient);

    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Gives 14 if LAN or WAN access is available, and 13 otherwise.
        return (isLanAccessible() || isWanAccessible()) ? 14
                : 13;
    }

    private void sendRequest() {

        // Null until a reply arrives, which lets the finally block skip draining when nothing was
        // received.
        HttpResponse response = null;
        try {

            // An early stop skips the send; the finally block still shuts the client down.
            if (cancelled) {
                return;
            }

            HttpPost httppost = new HttpPost(getPath());

            JsonObject cparam = new JsonObject();
            JsonObject jsonObject = new JsonObject();

            try {

                // Songs s1, s2 and s3 with count 3 produce
                // {"data":{"count":3,"items":["s1","s2","s3"]}}.
                cparam.addProperty("count", count);
                JsonArray songId = new JsonArray();

                for (String id : items) {
                    songId.add(new JsonPrimitive(id));
                }

                cparam.add("items", songId);

                jsonObject.add("data", cparam);

            } catch (JsonParseException e) {
                e.printStackTrace();
            }


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("ownerId", this.ownerId));
            // The whole JSON document is one URL-encoded form value named playlist.
            nameValuePairs.add(new BasicNameValuePair("playlist", jsonObject.toString()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request " + httppost.getRequestLine());
            }
            // Execute HTTP Post Request
            response = httpClient.execute(httppost);

            // If stop was called during the call, the reply is left unread here, and finally
            // drains it.
            if (cancelled) {
                return;
            }

            // Other statuses neither parse the body nor set an error on the response.
            if (response.getStatusLine().getStatusCode() == 200) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");
                HttpEntity entity = response.getEntity();
                String resultStr = EntityUtils.toString(entity);
                JsonParser parser = new JsonParser();
                // Throws if the body is not a JSON object, and the catch block records that
                // exception.
                JsonObject jsonObj = parser.parse(resultStr).getAsJsonObject();

                BulkOperationResponse resultResponse = retryIfAllowed();
                resultResponse.parseResponse(jsonObj);

            }

        } catch (Exception e) {
            // Every failure path converges here, so execute never throws an Exception to its
            // caller.
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            BulkOperationResponse resultResponse = retryIfAllowed();
            resultResponse.setErrorException(e);
        } finally {
            // Drains any body not already read, such as a skipped non-200 or cancelled reply. A
            // failure to drain is ignored so that shutdown still runs.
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
        // Only marks the request; a send already in progress runs to completion.
        cancelled = true;
        super.stop();
    }

    /**
     * Lazily stores a BulkOperationResponse in mResponse and returns it cast; the cast throws if
     * mResponse already held a different type.
     */
    public BulkOperationResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new BulkOperationResponse();
        }
        return (BulkOperationResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

}
