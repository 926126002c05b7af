/*
 * Fetches one page of items for a single filter category, narrowed by the items selected in the
 * other categories. Unlike the GET requests beside it, execute skips the inherited flow and sends
 * its own form-encoded POST. It goes through an Apache HttpClient that the constructor sets up
 * with NasCredentialManager. doRequest builds the form, adds a JSON filters field from
 * buildFilterParams, and on status 200 parses the body into the lazily created
 * ServerFilterItemResponse. Failures are stored on that same response rather than thrown, and stop
 * sets a volatile flag that doRequest checks before sending and after the reply.
 */
package com.selnobex.seagatemedia.data.request2;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selnobex.seagatemedia.business.NasCredentialManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterCategory;
import com.selnobex.seagatemedia.data.beans.json.ServerFilterItem;
import com.selnobex.seagatemedia.data.request.ApiEndpoint;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaType;
import com.selnobex.seagatemedia.data.response.ServerFilterItemResponse;
import com.selnobex.seagatemedia.data.task.BaseResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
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

@ApiEndpoint(path = "getFilterCategoryItems")
public class FilterCategoryItemsRequest extends ApiRequest {

    private MediaType filterType;
    private ServerFilterCategory category;
    private String languageId;
    private int offset;
    private int count;
    /**
     * Filled in the constructor with a copy of the LoadParams list. Later changes to that list are
     * not seen here, though the category objects themselves are shared.
     */
    protected List<ServerFilterCategory> categories = new ArrayList<ServerFilterCategory>();
    long timestamp = 0;

    /**
     * One client per request, kept for the request's lifetime so repeated doRequest calls share
     * its connection manager.
     */
    private HttpClient httpClient;

    /**
     * volatile, so a stop() called from another thread is seen by doRequest without locking.
     */
    private volatile boolean canceled;

    public FilterCategoryItemsRequest(LoadParams params, int offset, int count) {
        super();

        filterType = params.getFilterType();
        // The parent category is the one whose items are fetched. It is left out of the filters
        // JSON and is handed to the response.
        category = params.getParentCategory();
        languageId = params.getLanguageId();
        this.offset = offset;
        this.count = count;
        if (categories != null) {
            categories.clear();
            categories.addAll(params.getFilterCategories());
        }

        httpClient = new DefaultHttpClient();
        NasCredentialManager.configureClient(httpClient);
    }

    @Override
    public String getPath() {
        return getBaseUrl() + buildUrlPath();
    };

    @Override
    public int getPriority() {
        return isLanAccessible() || isWanAccessible() ? 10 : 4;
    }

    private void doRequest() {
        try {
            // A request already stopped sends nothing and leaves the response untouched.
            if (canceled) return;
            HttpPost post = new HttpPost(getPath());
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("filterType", String
                    .valueOf(filterType.getCode())));
            // A null parent category throws here; the catch below records that as the response's
            // error.
            params.add(new BasicNameValuePair("filterCategory", category.getCategory()));
            params.add(new BasicNameValuePair("languageID", languageId));
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("count", String.valueOf(count)));
            // buildFilterParams appends to the same list and returns it, so filters, when present,
            // is the last form field.
            params = buildFilterParams(params);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/x-www-form-urlencoded");

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request with parans: " + params.toString());
                AppLogger.getInstance().log(Level.INFO,
                        "Executing request " + post.getRequestLine());
            }
            HttpResponse response = httpClient.execute(post);
            // If stop() came while the call was in flight, the reply is dropped unparsed and no
            // error is recorded.
            if (canceled) return;

            // Only a 200 status is parsed. Any other status sets an error on the response.
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                AppLogger.getInstance().log(Level.WARNING, "HTTP POST succeeded");
                HttpEntity entity = response.getEntity();

                // The whole body is read as a string. A body that is not a JSON object makes
                // getAsJsonObject throw, and the catch stores that exception on the response.
                JsonObject responseObj = (new JsonParser().parse(EntityUtils.toString(entity))
                        .getAsJsonObject());

                filterCategoryItemsResponse().parseResponse(responseObj);
            } else {
                filterCategoryItemsResponse().setErrorException(
                        new Exception("HTTP status " + statusCode));
                // Consuming the unused body releases its content stream so the connection can be
                // freed.
                EntityUtils.consume(response.getEntity());
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Request failed ", e);
            filterCategoryItemsResponse().setErrorException(e);
        } finally {
            // Closes the connection but keeps the client, which a retry of this request reuses.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        }

    }

    /**
     * Collects, for each category other than the one being fetched that has items, the selected
     * item values, keyed by getCategory(). For example, B with x selected and y not, plus C with
     * nothing selected, builds {"B":["x"],"C":[]}. That object is sent only because x set
     * hasFilters. If nothing is selected anywhere the field is omitted, even when empty arrays
     * were built.
     */
    private List<NameValuePair> buildFilterParams(List<NameValuePair> params) {
        JsonObject jsonFilters = new JsonObject();
        boolean hasFilters = false;
        for (ServerFilterCategory cat : categories) {
            // An exception for one category, such as a null getCategoryID() on a listed category,
            // drops only that category and the loop goes on.
            try {
                if (!cat.getCategoryID().equals(category.getCategoryID())
                        && cat.getServerFilterItems() != null
                        && cat.getServerFilterItems().size() > 0) {
                    // every other category with items sends its selected values
                    JsonArray filterJsonArray = new JsonArray();
                    for (ServerFilterItem item : cat.getServerFilterItems()) {
                        if (item.isSelected()) {
                            filterJsonArray.add(new JsonPrimitive(item.getItem()));
                            hasFilters = true;
                        }
                    }

                    jsonFilters.add(cat.getCategory(), filterJsonArray);
                }
            } catch (Exception e) {
                // do nothing
            }
        }

        if (hasFilters) {
            params.add(new BasicNameValuePair("filters", jsonFilters.toString()));
        }

        return params;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.ClientUtilityRequest;
    }

    @Override
    public BaseResponse getResponse() {
        return (filterCategoryItemsResponse());
    }

    public ServerFilterItemResponse filterCategoryItemsResponse() {
        if (mResponse == null) {
            // Built with the parent category captured in the constructor, so the response is tied
            // to the category this request fetches.
            mResponse = new ServerFilterItemResponse(category);
        }
        return (ServerFilterItemResponse) mResponse;
    }

    @Override
    public void execute() {
        // Runs doRequest in place of the inherited execute. The form body, not queryParams,
        // carries the parameters.
        doRequest();
    }

    @Override
    public void stop() {
        // Setting the flag first means a doRequest still in flight discards its reply when the
        // HTTP call returns.
        canceled = true;
        super.stop();
    }

    @Override
    public String getHttpMethod() {
        return "POST";
    }
}
