package com.selnobex.seagatemedia.data.response;

import com.google.a.ac;
import com.google.a.n;
import com.google.a.s;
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

    /**
     * Unlike the other parsers here, this one does not check isSuccess. Data is read whenever
     * getData returns non-null.
     */
    @Override
    public void parseResponse(ac responseObject) {
        super.parseResponse(responseObject);

        ac dataObject = getData(responseObject);

        if (dataObject != null) {
            if (dataObject.a("count")) {
                count = dataObject.c("count").i();
            }
            if (dataObject.a("services")) {
                // Services are appended, so repeated parsing duplicates them.
                services.addAll(parseServices(dataObject.d("services")));
            }
        }
    }

    private List<CloudService> parseServices(s array) {
        // This local array shadows the services field.
        CloudService[] services = new CloudService[0];
        if (array != null) {
            services = new n().a(array, CloudService[].class);
        }
        return Arrays.asList(services);
    }
}
