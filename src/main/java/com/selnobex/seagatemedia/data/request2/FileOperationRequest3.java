/*
 * Asks the drive to delete a set of files and folders by posting the fixed operation DELETE and a
 * JSON list of ids to the fileOperation endpoint. The constructor stores the count and both id
 * lists and configures a single HTTP client. execute runs sendRequest synchronously, which
 * serializes both lists, sends the form, and parses a 200 reply into the OptIdReplyResponse that
 * retryIfAllowed supplies. Any exception is stored on that response instead of being thrown. stop
 * sets a volatile flag that is checked before and after the network call.
 */
package com.selnobex.seagatemedia.data.request2;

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
import com.selnobex.seagatemedia.data.response.OptIdReplyResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

/**
 * @desc fileOperation
 */
@ApiEndpoint(path = "fileOperation")
public class FileOperationRequest3 extends ApiRequest {

    /**
     * Sent as the count field unchanged; it is not checked against the combined size of files and
     * folders.
     */
    private int count;
    /**
     * Replaced in the constructor; an empty list still produces an empty folders array, but a null
     * list makes sendRequest throw and record the error.
     */
    private List<String> folders = new ArrayList<String>();
    /**
     * Same rule as folders: it must be non-null, and an empty list yields an empty array.
     */
    private List<String> files = new ArrayList<String>();

    /**
     * Configured once here and shut down when sendRequest finishes.
     */
    private HttpClient httpClient;

    // Status of the request.
    private volatile boolean cancelled;

    @Override
    public BaseResponse getResponse() {
        // Returns the object that sendRequest fills, so the result or error is read from it after
        // execute.
        return retryIfAllowed();
    }

    /**
     * Files come before folders in the arguments, the reverse of the field order, so callers must
     * not swap them.
     */
    public FileOperationRequest3(int count,List<String> files,List<String> folders) {

        this.count = count;
        this.files = files;
        this.folders = folders;

        httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);

    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public int getPriority() {
        // Yields 14 when LAN or WAN access is available, and 13 otherwise.
        return (isLanAccessible() || isWanAccessible()) ? 14
                : 13;
    }

    private void sendRequest() {

        HttpResponse response;
        try {

            // A stop before sending returns at once; the finally block still shuts the client
            // down.
            if (cancelled) {
                return;
            }

            HttpPost httppost = new HttpPost(getPath());

            JsonObject cparam = new JsonObject();
            JsonObject jsonObject = new JsonObject();

            try {

                // Files f1 and f2 with no folders and count 2 give
                // {"data":{"count":2,"files":["f1","f2"],"folders":[]}}.
                cparam.addProperty("count", count);
                JsonArray fileId = new JsonArray();

                for (String id : files) {
                    fileId.add(new JsonPrimitive(id));
                }

                cparam.add("files", fileId);

                JsonArray folderId = new JsonArray();
                for (String id : folders) {
                    folderId.add(new JsonPrimitive(id));
                }

                cparam.add("folders", folderId);

                //put object to data
                jsonObject.add("data", cparam);

            } catch (JsonParseException e) {
                e.printStackTrace();
            }


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("operation", "DELETE"));
            // The JSON document is sent as the form value named url, URL-encoded as UTF-8 together
            // with the operation field.
            nameValuePairs.add(new BasicNameValuePair("url", jsonObject.toString()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request " + httppost.getRequestLine());
            }
            // Execute HTTP Post Request
            response = httpClient.execute(httppost);

            // A stop that arrives during the call leaves the reply unparsed and the response
            // unchanged.
            if (cancelled) {
                return;
            }

            // Only a 200 reply reaches parseResponse; every other status records nothing.
            if (response.getStatusLine().getStatusCode() == 200) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");
                HttpEntity entity = response.getEntity();
                String resultStr = EntityUtils.toString(entity);
                JsonParser parser = new JsonParser();
                // A body that is not a JSON object throws here, and the catch block stores that
                // exception.
                JsonObject jsonObj = parser.parse(resultStr).getAsJsonObject();

                OptIdReplyResponse resultResponse = retryIfAllowed();
                resultResponse.parseResponse(jsonObj);

            }

        } catch (Exception e) {
            // Every exception from building, sending or parsing is logged and then stored on the
            // response.
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            OptIdReplyResponse resultResponse = retryIfAllowed();
            resultResponse.setErrorException(e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void execute() {
        sendRequest();
    }

    @Override
    public void stop() {
        // The volatile flag is read at the next check inside sendRequest; it does not interrupt a
        // call in progress.
        cancelled = true;
        super.stop();
    }

    /**
     * Creates the OptIdReplyResponse on first use and returns mResponse cast to it; the cast fails
     * if mResponse holds another type.
     */
    public OptIdReplyResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new OptIdReplyResponse();
        }
        return (OptIdReplyResponse) mResponse;
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

}
