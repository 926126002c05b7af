/*
 * Posts a COPY file operation to the NAS and parses the reply into an OptIdFetchResponse. The
 * constructor stores the file and folder lists, the count, the destination and the overwrite flag,
 * and creates a configured HttpClient. execute builds a form body in which the lists travel as a
 * JSON string in the url field, sends it on the calling thread, and parses a 200 reply. The
 * client's connection manager is shut down after each attempt, so the client is not usable for a
 * second execute. stop sets a volatile flag that is checked before sending and again after the
 * reply.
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
import com.selnobex.seagatemedia.data.response.OptIdFetchResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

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
import org.apache.http.util.EntityUtils;

/**
 * Copies files and folders on the NAS
 */
@ApiEndpoint(path = "fileOperation")
public class FileOperationRequest2 extends ApiRequest {
    private List<String> folders = new ArrayList<String>();
    private List<String> files = new ArrayList<String>();
    /**
     * Sent as data.count exactly as given; it is not derived from the sizes of files and folders.
     */
    private int count;
    private String destinationUrl;
    private boolean forceOverwrite;

    /**
     * Volatile because stop may run on a different thread from execute.
     */
    private volatile boolean cancelled;
    private HttpClient httpClient;

    /**
     * files and folders are stored by reference and replace the empty default lists. A null list
     * makes the JSON loop throw, and that exception is caught and recorded as an error on the
     * response.
     */
    public FileOperationRequest2(int count,
            String destinationUrl, boolean forceOverwrite, List<String> files, List<String> folders) {
        super();
        this.count = count;
        this.destinationUrl = destinationUrl;
        this.forceOverwrite = forceOverwrite;
        this.files=files;
        this.folders = folders;
        this.httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
    }

    /** The drive's name of the operation: COPY here, MOVE in {@link FileOperationRequest}. */
    protected String getOperation() {
        return "COPY";
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    }

    @Override
    public BaseResponse getResponse() {
        return getOrCreateResponse();
    }

    @Override
    public int getPriority() {
        if (isWanAccessible() || isLanAccessible()) {
            // Priority is 14 when the device is reachable over WAN or LAN, otherwise 13.
            return 14;
        }
        return 13;
    }

    private void sendCopyRequest() {
        try {
            if (cancelled) {
                return;
            }
            // Unlike BaseFilterRequest, there is no onBeforeExecute call and no query string;
            // every value goes in the form body.
            HttpPost request = new HttpPost(getPath());
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();

            // Example: count 2, files ["/a.jpg"] and folders ["/b"] give
            // {"data":{"count":2,"files":["/a.jpg"],"folders":["/b"]}}, which is sent as the url
            // field.
            JsonObject dataObject = new JsonObject();
            JsonObject mainObject = new JsonObject();
            try {
                dataObject.addProperty("count", count);

                JsonArray value = new JsonArray();
                for (String itemFile : files) {
                    value.add(new JsonPrimitive(itemFile));
                }

                dataObject.add("files", value);

                JsonArray value1 = new JsonArray();
                for (String itemFileFolders : folders) {
                    value1.add(new JsonPrimitive(itemFileFolders));
                }

                dataObject.add("folders", value1);

                mainObject.add("data", dataObject);

            } catch (JsonParseException e) {
                e.printStackTrace();
            }

            // Form fields are added in this order: operation, destinationUrl only if non-null,
            // forceOverwrite as "true" or "false", then url.
            parameters.add(new BasicNameValuePair("operation", getOperation()));

            if (destinationUrl != null) {
                parameters.add(new BasicNameValuePair("destinationUrl",
                        destinationUrl));
            }

            parameters.add(new BasicNameValuePair("forceOverwrite",
                    String.valueOf(forceOverwrite)));

            parameters.add(new BasicNameValuePair("url", mainObject.toString()));

            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type",
                    "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request " + request.getRequestLine());
            }
            HttpResponse response = httpClient.execute(request);

            // After stop, the reply is ignored, and the response is neither parsed nor marked with
            // an error.
            if (cancelled) {
                return;
            }

            int responseCode = response.getStatusLine().getStatusCode();
            // A non-200 status leaves the response untouched, with no error set.
            if (responseCode == HttpStatus.SC_OK) {
                AppLogger.getInstance().log(Level.WARNING,
                        "HTTP POST succeeded");

                HttpEntity httpEntity = response.getEntity();
                String entity = EntityUtils.toString(httpEntity);
                JsonObject jsonRoot = new JsonParser().parse(entity).getAsJsonObject();
                getOrCreateResponse().parseResponse(jsonRoot);
            }

        } catch (Exception ex) {
            // Parse failures and network errors both end here and are stored on the response, so
            // execute does not throw them.
            AppLogger.getInstance().log(Level.WARNING,
                    "Request failed CopyFilesAndFoldersRequest");

            getOrCreateResponse().setErrorException(ex);
        } finally {
            // Runs on every path, including the early returns on cancellation, and closes the
            // connections this client holds.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    public void execute() {
        sendCopyRequest();
    }

    @Override
    public void stop() {
        cancelled = true;
        super.stop();
    }

    public OptIdFetchResponse getOrCreateResponse() {
        // Created once and reused, so the caller reads the same response that sendCopyRequest
        // filled.
        if (mResponse == null) {
            mResponse = new OptIdFetchResponse();
        }
        return (OptIdFetchResponse) mResponse;
    }
}
