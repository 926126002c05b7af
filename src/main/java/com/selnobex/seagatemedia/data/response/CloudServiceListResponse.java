/*
 * Fills a list of cloud services from the "services" array of a reply, with Gson mapping each
 * element to CloudService. Unlike most replies here, it parses whenever a data object exists and
 * does not check isSuccess().
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnobex.seagatemedia.data.beans.json.CloudService;
import com.selnobex.seagatemedia.data.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudServiceListResponse extends ApiResponse {

    protected int count;
    protected List<CloudService> services = new ArrayList<CloudService>();

    public List<CloudService> getServices() {
        return services;
    }

    @Override
    public void parseResponse(JsonObject responseObject) {
        super.parseResponse(responseObject);

        JsonObject dataObject = getData(responseObject);

        if (dataObject != null) {
            if (dataObject.has("count")) {
                count = dataObject.getAsJsonPrimitive("count").getAsInt();
            }
            if (dataObject.has("services")) {
                // Appended to the existing list; count is stored on its own and is not compared
                // with the list size.
                services.addAll(parseServices(dataObject.getAsJsonArray("services")));
            }
        }
    }

    private List<CloudService> parseServices(JsonArray array) {
        // Starting from an empty array means a null argument gives an empty list rather than null.
        CloudService[] services = new CloudService[0];
        if (array != null) {
            services = new Gson().fromJson(array, CloudService[].class);
        }
        return Arrays.asList(services);
    }
}
