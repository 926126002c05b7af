/*
 * Fetches the state of linked cloud services and their sync folders from the device through
 * asynchronous requests, and hands the results to appController.uiStateController. Each public
 * method first asks appState.isSupported about a request class: if it is supported, it sends a
 * per-service request; otherwise it sends a fallback request that takes no service id or, for
 * folders, lists the root path "/". Two lists are shared across callbacks: services keeps the last
 * service snapshot so the next refresh can spot an unlink, and folders holds the toggle items last
 * given to the view. The fallback folder load chains a second request, and setServiceLinked always
 * ends by calling refreshServices again.
 */
package com.selnobex.seagatemedia.business;

import com.selnobex.seagatemedia.data.beans.json.CloudFolder;
import com.selnobex.seagatemedia.data.beans.json.CloudService;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiResponse;
import com.selnobex.seagatemedia.data.request2.DropboxFoldersRequest;
import com.selnobex.seagatemedia.data.request2.DropboxSyncFoldersRequest;
import com.selnobex.seagatemedia.data.request2.GetCloudFoldersTask;
import com.selnobex.seagatemedia.data.request2.GetCloudServiceTask;
import com.selnobex.seagatemedia.data.request2.GetCloudsStatusRequest;
import com.selnobex.seagatemedia.data.request2.SetAutoUploadTask;
import com.selnobex.seagatemedia.data.request2.SetCloudSyncFolderRequest;
import com.selnobex.seagatemedia.data.request2.SetDropboxSyncFolderRequest;
import com.selnobex.seagatemedia.data.request2.SetServiceLinkTask;
import com.selnobex.seagatemedia.data.response.CloudFolderBatchResponse;
import com.selnobex.seagatemedia.data.response.CloudFolderResponse;
import com.selnobex.seagatemedia.data.response.CloudFolderResponse2;
import com.selnobex.seagatemedia.data.response.CloudLinkResponse;
import com.selnobex.seagatemedia.data.response.CloudServiceListResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.args.CloudItem;
import com.selnobex.seagatemedia.uicommon.args.ToggleItem;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Handles linking the cloud services and selecting the sync folders.
 */
public class CloudSyncPresenter {

    /**
     * Gives access to appState for the capability checks and to uiStateController, which receives
     * every result.
     */
    private BusinessManager appController;
    /**
     * Replaced as a whole by each services response, and read by the next response to compare the
     * old linked state with the new one.
     */
    private List<CloudService> services = new ArrayList<>();
    /**
     * The same list object is passed to uiStateController every time; it is cleared and refilled
     * in place rather than replaced.
     */
    private List<ToggleItem> folders = new ArrayList<>();

    public CloudSyncPresenter(BusinessManager appController) {
        this.appController = appController;
    }

    /**
     * Fetches the cloud services and passes them to the view.
     */
    public void refreshServices(final int serviceId) {
        // The capability check picks the request type: the full status list of all services, or
        // the single-service fallback at the else branch.
        if (appController.appState.isSupported(GetCloudsStatusRequest.class)) {
            GetCloudsStatusRequest request = new GetCloudsStatusRequest();
            request.addListener(new ResponseListener2<CloudServiceListResponse>() {
                @Override
                public void onResponseReceived(int id, CloudServiceListResponse response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, CloudServiceListResponse response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, CloudServiceListResponse response) {
                    handleTimeout(id, response);
                }

                // Timeouts and errors in this listener report nothing to the view and leave
                // services as it was.
                public void handleTimeout(int id, CloudServiceListResponse response) {

                }

                public void handleError(int id, CloudServiceListResponse response) {

                }

                public void handleResponse(int id, CloudServiceListResponse response) {

                    //Check if a service was unlinked since the last check
                    boolean rlinked = false;
                    // A serviceId of -1 skips the unlink check. Otherwise, for example, if the
                    // stored snapshot has service 1 as linked and the new response has service 1
                    // as unlinked, rlinked becomes true. If the id is missing from either list,
                    // the flag stays false.
                    if (serviceId != -1) {
                        List<CloudService> newServices = response.getServices();
                        CloudService currentService = null;
                        for (CloudService s : services) {
                            if (s.getServiceID() == serviceId) {
                                currentService = s;
                                break;
                            }
                        }

                        CloudService newService = null;
                        for (CloudService s : newServices) {
                            if (s.getServiceID() == serviceId) {
                                newService = s;
                                break;
                            }
                        }
                        if (currentService != null && newService != null) {
                            if (currentService.isLinked() &&
                                    !newService.isLinked()) {
                                rlinked = true;
                            }
                        }
                    }

                    // The snapshot is replaced only after the comparison, because the comparison
                    // needs the previous state.
                    services.clear();
                    services.addAll(response.getServices());
                    //Convert to a UI item compatible object
                    List<CloudItem> items = new ArrayList<>();
                    for (CloudService service : services) {
                        CloudItem item = new CloudItem(service.getServiceID(),
                            service.isLinked(), service.getEmail());
                        items.add(item);
                        // Writes each service's linked state to the preferences. Only ids 0 and 1
                        // have an effect. The fallback path below does not make this call.
                        applyUploadSetting(service.getServiceID(), service.isLinked());
                    }
                    // The second argument is true only when the service named by serviceId went
                    // from linked to unlinked between two refreshes.
                    appController.uiStateController
                        .updateAvailableClouds(items, rlinked);
                }
            });
            request.executeTaskAsync();
        } else {
            // The fallback response carries at most one service, so after it the services list
            // holds zero or one entries.
            GetCloudServiceTask task = new GetCloudServiceTask();
            task.addListener(new ResponseListener2<CloudLinkResponse>() {
                @Override
                public void onResponseReceived(int id, CloudLinkResponse response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, CloudLinkResponse response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, CloudLinkResponse response) {
                    handleTimeout(id, response);
                }

                public void handleTimeout(int id, CloudLinkResponse response) {

                }

                public void handleError(int id, CloudLinkResponse response) {

                }

                public void handleResponse(int id, CloudLinkResponse response) {
                    boolean unlinked = false;

                    // If the response has no service, services ends up empty and the view gets an
                    // empty list with the unlinked flag false. This path has no -1 guard; the
                    // lookup runs with whatever id it is given.
                    CloudService cf = response.getCloudService();
                    CloudService currentService = null;
                    for (CloudService s : services) {
                        if (s.getServiceID() == serviceId) {
                            currentService = s;
                            break;
                        }
                    }

                    if (currentService != null && cf != null) {
                        if (currentService.isLinked() && !cf.isLinked()) {
                            unlinked = true;
                        }
                    }

                    services.clear();
                    if (cf != null) {
                        services.add(cf);
                    }
                    List<CloudItem> items = new ArrayList<>();
                    for (CloudService service : services) {
                        CloudItem item = new CloudItem(service.getServiceID(),
                            service.isLinked(), service.getEmail());
                        items.add(item);
                    }
                    appController.uiStateController
                        .updateAvailableClouds(items, unlinked);
                }
            });
            task.executeTaskAsync();
        }
    }

    /**
     * Load the folder list based on the currently selected backup service
     */
    public void loadFolders(final int serviceId) {
        // When the per-service folder task is supported, one request returns the folders together
        // with their sync flags. The fallback path needs two requests: one for the folder list and
        // one for the synced set.
        if (appController.appState.isSupported(GetCloudFoldersTask.class)) {
            GetCloudFoldersTask task = new GetCloudFoldersTask(serviceId);
            task.addListener(new ResponseListener2<CloudFolderResponse>() {
                @Override
                public void onResponseReceived(int id, CloudFolderResponse response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, CloudFolderResponse response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, CloudFolderResponse response) {
                    handleTimeout(id, response);
                }

                public void handleTimeout(int id, CloudFolderResponse response) {

                }

                public void handleError(int id, CloudFolderResponse response) {
                    // Only the no-internet error reaches the view, as a null list with -2 passed
                    // in place of serviceId. Every other error is dropped.
                    if (response.getApiError() != null) {
                        switch (response.getApiError()) {
                            case CLOUD_COULD_NOT_CONNECT_TO_INTERNET:
                                appController.uiStateController.updateCloudFoldersWithId(null, -2);
                                break;
                            default:
                                break;
                        }
                    }

                }

                public void handleResponse(int id, CloudFolderResponse response) {
                    // Each toggle's checked state comes straight from the folder's
                    // selectedForSync() in this response. The serviceId captured from the call is
                    // passed along with the list.
                    folders.clear();
                    for (CloudFolder folder : response.getFolders()) {
                        folders.add(new ToggleItem(folder.getUrl(), folder.getName(),
                            folder.selectedForSync()));
                    }
                    appController.uiStateController.updateCloudFoldersWithId(folders, serviceId);
                }
            });
            task.executeTaskAsync();
        } else {
            //Send fetch request for /
            DropboxFoldersRequest task = new DropboxFoldersRequest("/");
            task.addListener(new ResponseListener2<CloudFolderResponse2>() {
                @Override
                public void onResponseReceived(int id, CloudFolderResponse2 response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, CloudFolderResponse2 response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, CloudFolderResponse2 response) {
                    handleTimeout(id, response);
                }

                public void handleTimeout(int id, CloudFolderResponse2 response) {

                }

                public void handleError(int id, CloudFolderResponse2 response) {
                    if (response.getApiError() != null) {
                        switch (response.getApiError()) {
                        }
                    }

                }

                public void handleResponse(int id, CloudFolderResponse2 response) {
                    // The raw folders are not shown yet; the view is updated only after the second
                    // request returns or fails.
                    applyFolderSelection(response.getFolders());
                }
            });
            task.executeTaskAsync();
        }
    }

    /**
     * Called after the folder list is fetched. Marks the folders that are selected for sync,
     * then passes the folder list to the view
     */
    private void applyFolderSelection(final List<CloudFolder> folders) {
        // The parameter folders shadows the field, so inside the listener the field is reached as
        // CloudSyncPresenter.this.folders and the bare name means the captured request result.
        DropboxSyncFoldersRequest task = new DropboxSyncFoldersRequest();
        task.addListener(new ResponseListener2<CloudFolderBatchResponse>() {
            @Override
            public void onResponseReceived(int id, CloudFolderBatchResponse response) {
                handleResponse(id, response);
            }

            @Override
            public void error(int id, CloudFolderBatchResponse response) {
                handleError(id, response);
            }

            @Override
            public void timeout(int id, CloudFolderBatchResponse response) {
                handleTimeout(id, response);
            }

            public void handleTimeout(int id, CloudFolderBatchResponse response) {

            }

            public void handleError(int id, CloudFolderBatchResponse response) {
                if (response.getApiError() != null) {
                    switch (response.getApiError()) {
                        // Both of these error codes give the same result: every listed folder is
                        // shown as selected. Any other error leaves the view unchanged.
                        case NO_SELECTION_MADE_YET:
                            CloudSyncPresenter.this.folders.clear();
                            for (CloudFolder folder : folders) {
                                CloudSyncPresenter.this.folders.add(new ToggleItem(folder.getUrl(),
                                    folder.getName(), true));
                            }
                            appController.uiStateController.updateCloudFolders(CloudSyncPresenter.this.folders);
                            break;
                        case SYNC_STARTED_WITH_ALL_FOLDERS:
                            CloudSyncPresenter.this.folders.clear();
                            for (CloudFolder folder : folders) {
                                CloudSyncPresenter.this.folders.add(new ToggleItem(folder.getUrl(),
                                    folder.getName(), true));
                            }
                            appController.uiStateController
                                .updateCloudFolders(CloudSyncPresenter.this.folders);
                            break;
                        default:
                            break;
                    }
                }

            }

            public void handleResponse(int id, CloudFolderBatchResponse response) {
                // Matches by URL string equality in a nested loop. For example, if the listed
                // folders are /a, /b and /c and the synced set is /b, only /b gets
                // setSelectedForSync(). The unmatched folders keep whatever selectedForSync()
                // already reports. This call changes the CloudFolder objects in the captured list.
                for (CloudFolder folder : folders) {
                    for (CloudFolder syncedFolder : response.getFolders()) {
                        if (folder.getUrl().equals(syncedFolder.getUrl())) {
                            folder.setSelectedForSync();
                        }
                    }
                }
                // The field is rebuilt only after every match has been applied, so the view
                // receives one complete list.
                CloudSyncPresenter.this.folders.clear();
                for (CloudFolder folder : folders) {
                    CloudSyncPresenter.this.folders.add(new ToggleItem(folder.getUrl(),
                        folder.getName(), folder.selectedForSync()));
                }
                appController.uiStateController.updateCloudFolders(CloudSyncPresenter.this.folders);
            }
        });
        task.executeTaskAsync();
    }

    /**
     * Save the user selection of the sync folders
     *
     * @param urls Array of sync folders selected by the user
     */
    public void saveSyncFolders(final int serviceId, List<String> urls) {
        // The per-service request takes both the id and the URLs, while the fallback sends only
        // the URLs. In both branches a success only writes a log line, errors and timeouts are
        // silent, and the local folders list is not updated to match.
        if (appController.appState.isSupported(SetCloudSyncFolderRequest.class)) {
            SetCloudSyncFolderRequest task = new SetCloudSyncFolderRequest(serviceId, urls);
            task.addListener(new ResponseListener2<ApiResponse>() {
                @Override
                public void onResponseReceived(int id, ApiResponse response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, ApiResponse response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, ApiResponse response) {
                    handleTimeout(id, response);
                }

                public void handleTimeout(int id, ApiResponse response) {

                }

                public void handleError(int id, ApiResponse response) {

                }

                public void handleResponse(int id, ApiResponse response) {
                    AppLogger.getInstance().log(Level.INFO, "Sync Folders Saved");
                }
            });
            task.executeTaskAsync();
        } else {
            SetDropboxSyncFolderRequest task = new SetDropboxSyncFolderRequest(urls);
            task.addListener(new ResponseListener2<ApiResponse>() {
                @Override
                public void onResponseReceived(int id, ApiResponse response) {
                    handleResponse(id, response);
                }

                @Override
                public void error(int id, ApiResponse response) {
                    handleError(id, response);
                }

                @Override
                public void timeout(int id, ApiResponse response) {
                    handleTimeout(id, response);
                }

                public void handleTimeout(int id, ApiResponse response) {

                }

                public void handleError(int id, ApiResponse response) {

                }

                public void handleResponse(int id, ApiResponse response) {
                    AppLogger.getInstance().log(Level.INFO, "Sync Folders Saved");
                }
            });
            task.executeTaskAsync();
        }
    }

    /**
     * Link or unlink a service, then refresh the service list
     *
     * @param serviceId id of the service
     * @param linked    If set to true, service will be linked. Will be unlinked otherwise.
     */
    public void setServiceLinked(final int serviceId, boolean linked) {
        // Both request types share the ApiRequest<ApiResponse> type, so a single listener serves
        // both. The fallback SetAutoUploadTask gets only the flag, so serviceId does not reach it.
        ApiRequest<ApiResponse> task;
        if (appController.appState.isSupported(SetServiceLinkTask.class)) {
            task = new SetServiceLinkTask(serviceId, linked);
        } else {
            task = new SetAutoUploadTask(linked);
        }

        // The raw ResponseListener2 type makes every callback receive Object, and none of them
        // reads the response.
        task.addListener(new ResponseListener2() {
            public void onResponseReceived(int id, Object response) {
                handleResponse(id, response);
            }

            public void error(int id, Object response) {
                handleError(id, response);
            }

            public void timeout(int id, Object response) {
                handleTimeout(id, response);
            }

            public void handleTimeout(int id, Object response) {
                // A refresh still runs after a timeout or error, so the view shows whatever link
                // state the device actually reports.
                refreshServices(serviceId);
            }

            public void handleError(int id, Object response) {
                refreshServices(serviceId);
            }

            public void handleResponse(int id, Object response) {
                // The folder list is dropped because it belonged to the previous link state.
                // Passing serviceId lets refreshServices detect an unlink. Errors and timeouts
                // also refresh the services, but keep the folder list.
                folders.clear();
                refreshServices(serviceId);
            }
        });
        task.executeTaskAsync();
    }

    /**
     * Stores the linked state of a service in the preferences
     *
     * @param serviceType 0 or 1; other values are ignored
     */
    public void applyUploadSetting(int serviceType, boolean enabled) {
        // Maps service ids to preference flags. For example, refreshServices seeing service 1 as
        // linked calls setDriveStatus(true), and service 0 sets the Dropbox flag. Any other id
        // writes nothing.
        switch (serviceType) {
            case 0:
                AppPreferences appPreferences =
                    ServiceLocator.get(AppPreferences.class);
                appPreferences.setDropboxStatus(enabled);
                break;
            case 1:
                AppPreferences appPreferences2 =
                    ServiceLocator.get(AppPreferences.class);
                appPreferences2.setDriveStatus(enabled);
                break;
            default:
                break;
        }
    }
}
