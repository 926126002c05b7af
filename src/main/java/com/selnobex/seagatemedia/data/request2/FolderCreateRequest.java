/*
 * Posts a list of folder paths to the server as one JSON array form field and collects the reply
 * in a FailedFolderListResponse. For each path, the part up to the last slash is URL-decoded,
 * while the final name is passed through unchanged. A 200 reply is parsed into the response, and
 * the object getData extracts is kept for getJson. Any other status, or any exception, is stored
 * as an error on the same response, which retryIfAllowed creates lazily in the inherited mResponse
 * field. Unlike playlist creation there is no cancellation check.
 */
package com.selnobex.seagatemedia.data.request2;

import java.net.URLDecoder;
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
import com.selnobex.seagatemedia.data.response.FailedFolderListResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

/**
 * This class provides an API call to create folders named in a name list.
 */
@ApiEndpoint(path = "createFolder")
public class FolderCreateRequest extends ApiRequest {

    private List<String> folders;
    /**
     * Null until a 200 reply has been parsed; filled from getData on the response.
     */
    private JsonObject json;
    private HttpClient client;

    public FolderCreateRequest(List<String> folderNameList) {
        folders = folderNameList;
        client = new DefaultHttpClient();
        NasCredentialManager.configureClient(client);
    }

    @Override
    public String getPath() {
        return path() + buildUrlPath();
    }

    @Override
    public BaseResponse getResponse() {
        return retryIfAllowed();
    }

    /**
     * Creates the FailedFolderListResponse on first use, so parsing, error recording and
     * getResponse all share one object.
     */
    public FailedFolderListResponse retryIfAllowed() {
        if (mResponse == null) {
            mResponse = new FailedFolderListResponse();
        }
        return (FailedFolderListResponse)mResponse;
    }

    private void sendRequest() {
        try {
            HttpPost httppost = new HttpPost(getPath());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            JsonArray sData = new JsonArray();
            for (String folderName: folders){
                // The parent is the drive's encoded url and is decoded; the new name after the
                // last "/" is sent as typed, so a "+" or "%" in it stays as it is.
                int nameStart = folderName.lastIndexOf('/') + 1;
                // For Music%20Files/New+Folder, nameStart is 14, the parent decodes to Music
                // Files/ and the result is Music Files/New+Folder. A path with no slash gives
                // nameStart 0 and is kept whole. A malformed percent sequence throws
                // IllegalArgumentException, which the outer catch records.
                sData.add(new JsonPrimitive(URLDecoder.decode(folderName.substring(0, nameStart), "UTF-8")
                        + folderName.substring(nameStart)));
            }
            // Gives text such as ["Music Files/New+Folder"], sent as the folders field.
            String list = sData.toString();

            nameValuePairs.add(new BasicNameValuePair(
                    "folders", list
            ));

            httppost.setEntity(
                    new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)
            );
            httppost.setHeader("Accept", "application/json");
            httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "Executing request " + httppost.getRequestLine());
            }

            // Blocks until the server replies; a connection failure throws into the catch below.
            HttpResponse response = client.execute(httppost);
            // Any status other than 200 is recorded as an error on the response.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// status is OK
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");

                String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                JsonParser parser = new JsonParser();
                JsonObject root = parser.parse(result).getAsJsonObject();
                retryIfAllowed().parseResponse(root);
                // Parses the same root a second time through getData and keeps the result for
                // getJson.
                json = retryIfAllowed().getData(root);
            } else {
                // The message carries the numeric status, for example HTTP status 404.
                retryIfAllowed().setErrorException(new Exception(
                        "HTTP status " + response.getStatusLine().getStatusCode()));
            }
        }
        catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            // Records any failure, including JSON that is not an object, on the shared response.
            retryIfAllowed().setErrorException(e);
        }
    }

    @Override
    public void execute() {
        sendRequest();
    }

    /**
     * Returns null if the request has not run, failed, or got a non-200 reply.
     */
    public JsonObject getJson() {
        return json;
    }

    @Override
    public String getHttpMethod() {
        return "GET";
    }
}
