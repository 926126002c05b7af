/*
 * Base for POST requests that send a filter set and an optional language ID as form fields and
 * parse the JSON reply into the subclass's ApiResponse. execute runs sendRequest on the calling
 * thread. sendRequest calls onBeforeExecute so the subclass can fill the query string, builds the
 * form body, and sends it with an HttpClient created and configured in the constructor; only a 200
 * body is parsed. stop only sets a volatile flag, which sendRequest checks before building the
 * request and again after the reply arrives. Failures are logged and stored on the response
 * instead of being thrown.
 */
package com.selnobex.seagatemedia.data.request2;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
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

public abstract class BaseFilterRequest<T extends ApiResponse> extends ApiRequest<T>
{
    private static final String logTag = "g";

    /**
     * Subclasses set this; when it is null the filters form field is omitted. Each category
     * becomes a JSON key mapped to an array of its item strings.
     */
    protected List<ServerFilterCategory> filters;
    protected String languageId;
    /**
     * Volatile because stop may be called on a different thread from the one running execute.
     */
    private volatile boolean cancelled;
    private HttpClient httpClient;

    public BaseFilterRequest() {
        super();
        httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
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
    public RequestType getRequestType() {
        return RequestType.DisplayableDataRequest;
    }

    @Override
    public int getPriority() {
        // Reachable over WAN or LAN gives priority 10, otherwise 4.
        if (isWanAccessible() || isLanAccessible()) {
            return 10;
        }
        return 4;
    }

    private void sendRequest() {
        try {
            if (cancelled) {
                return;
            }

            // Runs before getQueryString is called, so query parameters a subclass sets here
            // become part of the URL.
            onBeforeExecute();

            HttpPost request = new HttpPost(getPath() + getQueryString());
            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            if (filters != null) {
            parameters
                    .add(new BasicNameValuePair("filters",
                            serializeFilters(this.filters)));
            }
            if(!TextUtils.isEmpty(languageId)){
            parameters.add(new BasicNameValuePair("languageID",
                    languageId));
            }
            request.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type",
                    "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().logWithTag(logTag, Level.INFO,
                        "Executing request " + request.getRequestLine());
            }
            HttpResponse response = httpClient.execute(request);

            // A reply that arrives after stop is discarded; its entity is consumed so the
            // connection is released for reuse.
            if (cancelled) {
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                return;
            }

            int responseCode = response.getStatusLine().getStatusCode();
            // Only 200 is parsed. Any other status consumes the body and leaves the response with
            // neither parsed data nor an error set.
            if (responseCode == HttpStatus.SC_OK) {
                AppLogger.getInstance().logWithTag(logTag, Level.WARNING,
                        "HTTP POST succeeded");

                HttpEntity httpEntity = response.getEntity();
                String entity = EntityUtils.toString(httpEntity);
                JsonObject jsonRoot = new JsonParser().parse(entity).getAsJsonObject();
                ((ApiResponse) getResponse()).parseResponse(jsonRoot);
            } else if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }

        } catch (Exception ex) {
            // Any exception lands here, including a body that is not a JSON object and is rejected
            // by getAsJsonObject, and it is stored on the response instead of propagating.
            AppLogger.getInstance().logWithTag(logTag, Level.WARNING,
                    "Request failed BaseFilterMomentsRequest");

            ((ApiResponse) getResponse()).setErrorException(ex);
        }
    }

    /**
     * Example: category "type" with items "photo" and "video", plus category "album" with null
     * items, gives {"type":["photo","video"],"album":[]}. A category whose processing throws is
     * skipped silently. A repeated category name replaces the earlier entry in the Gson object.
     */
    private String serializeFilters(List<ServerFilterCategory> list) {
        JsonObject filters = new JsonObject();
        for (ServerFilterCategory dt : list) {
            try {
                JsonArray value = new JsonArray();
                if (dt.getServerFilterItems() != null) {
                    for (ServerFilterItem item : dt.getServerFilterItems()) {
                        value.add(new JsonPrimitive(item.getItem()));
                    }
                }
                filters.add(dt.getCategory(), value);
            } catch (Exception e) {
                // Do nothing
            }

        }
        return filters.toString();
    }

    @Override
    public void execute() {
        sendRequest();
    }

    @Override
    public void stop() {
        // Only raises the flag. A call already in flight runs to completion, and the check after
        // execute then discards its result.
        cancelled = true;
        super.stop();
    }
}
