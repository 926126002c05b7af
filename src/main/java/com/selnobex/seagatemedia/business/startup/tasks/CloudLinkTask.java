/*
 * Asks the device which cloud services are linked, using one of two request types chosen by
 * isRequired, and reduces the reply to a single linked flag stored in appState and
 * notificationCenter. isRequired must run before execute because it sets secondGen. If it has not
 * run, the field defaults to false and the first-generation request is used. A cancelled task
 * ignores every outcome. Otherwise each outcome reports to the callback, though completed is never
 * set.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.beans.json.CloudService;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.GetCloudServiceTask;
import com.selnobex.seagatemedia.data.request2.GetCloudsStatusRequest;
import com.selnobex.seagatemedia.data.response.CloudLinkResponse;
import com.selnobex.seagatemedia.data.response.CloudServiceListResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;

import java.util.List;

/**
 * Works out whether any cloud service is linked and pushes that flag to both appState and
 * notificationCenter.
 */
public class CloudLinkTask extends StartupTask {
    /**
     * Set only by isRequired: true when appState has GetCloudServiceTask data, false for
     * GetCloudsStatusRequest data. It decides both which request is built and how the reply is
     * cast.
     */
    private boolean secondGen;

    public CloudLinkTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // The request type here and the cast below must stay paired: GetCloudServiceTask replies
        // are read as CloudLinkResponse, and GetCloudsStatusRequest replies as
        // CloudServiceListResponse.
        task = secondGen ? new GetCloudServiceTask() : new GetCloudsStatusRequest();

        // Declared with the raw ResponseListener2 type so one listener can be attached to either
        // request type.
        final ResponseListener2 responseListener = new ResponseListener2<ApiResponse>() {
            @Override
            public void onResponseReceived(int requestType, final ApiResponse response) {
                if (!cancelled) {
                    boolean linked = false;

                    if (!secondGen) {
                        CloudServiceListResponse r = (CloudServiceListResponse) response;
                        List<CloudService> services = r.getServices();
                        // Stops at the first linked service. An empty service list leaves linked
                        // false.
                        for (CloudService service : services) {
                            if (service.isLinked()) {
                                linked = true;
                                break;
                            }
                        }
                    } else {
                        CloudLinkResponse r = (CloudLinkResponse) response;
                        // A second-generation reply carries a single service, so its flag is used
                        // directly.
                        linked = r.getCloudService().isLinked();
                    }

                    businessManager.appState.setCloudLinked(linked);
                    businessManager.notificationCenter.updateSetupClouds(linked);
                    callback.finished(CloudLinkTask.this);
                }
            }

            // On timeout or error neither appState nor notificationCenter is updated, so the
            // earlier linked flag stays.
            @Override
            public void timeout(int requestType, ApiResponse response) {
                if (!cancelled) {
                    callback.finished(CloudLinkTask.this);
                }
            }

            @Override
            public void error(int requestType, ApiResponse error) {
                if (!cancelled) {
                    callback.finished(CloudLinkTask.this);
                }
            }
        };

        task.addListener(responseListener);
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // GetCloudServiceTask is checked first, so if appState holds data for both request types,
        // the second-generation path is taken.
        if (businessManager.appState.hasData(GetCloudServiceTask.class)) {
            secondGen = true;
            return true;
        } else if (businessManager.appState.hasData(GetCloudsStatusRequest.class)) {
            secondGen = false;
            return true;
        } else {
            return false;
        }
    }
}
