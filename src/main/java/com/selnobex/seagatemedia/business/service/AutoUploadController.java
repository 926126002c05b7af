/*
 * Connects an auto-upload service to the app's upload records and event bus. The service arrives
 * through onConnected and leaves through onDisconnected. startUpload hands it an UploadCallback
 * that the constructor builds once, or records a pending request that onConnected replays. The
 * callback turns each RemoteTarget into a saved AutoUploadFile record keyed by its remote name and
 * starts the store's task for it. It reports batches and state changes as DocumentRequest posts on
 * the default EventBus. Storage permission results are passed on to the service only while it is
 * connected.
 */
package com.selnobex.seagatemedia.business.service;

import android.os.Bundle;

import com.selnobex.autoupload.callback.UploadCallback;
import com.selnobex.autoupload.permission.Permission;
import com.selnobex.autoupload.permission.RemoteTarget;
import com.selnobex.autoupload.service.AutoUploadService;
import com.selnobex.autoupload.service.ServiceCallback;
import com.selnobex.seagatemedia.BusEvents;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.AutoUploadFile;
import com.selnobex.seagatemedia.businesscommon.PermissionGroup;
import com.selnobex.seagatemedia.businesscommon.PermissionResultListener;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.DocumentLists;
import com.selnobex.seagatemedia.document.events.DocumentRequest;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AutoUploadController implements ServiceCallback,
        PermissionResultListener {
    /**
     * Null while disconnected; every method that calls the service checks it first, so calls made
     * before onConnected are dropped or deferred.
     */
    private AutoUploadService autoUploadService;
    /**
     * Built once in the constructor; the same instance is handed to the service on every
     * startUpload.
     */
    private UploadCallback uploadListener;
    /**
     * Set when startUpload runs with no service, consumed by onConnected, and cleared by
     * unregisterListener so a later connection does not re-register.
     */
    private boolean startPending;

    public AutoUploadController() {
        initListener();
    }

    private void initListener() {
        uploadListener = new UploadCallback() {
            // These fields are resolved once, when the controller is constructed, so
            // BusinessManager must already be registered in ServiceLocator by then.
            EventBus eventBus = EventBus.getDefault();
            BusinessManager businessManager = ServiceLocator
                    .get(BusinessManager.class);

            @Override
            public String getName() {
                return businessManager.appState.getServerId();
            }

            @Override
            public String getStatus() {
                return MediaUtils2.getStorageDir();
            }

            @Override
            public void addItem(RemoteTarget remoteTarget) {
                // The server id names the cache that a new AutoUploadFile record belongs to.
                String cacheName = ServiceLocator.get(BusinessManager.class).appState
                        .getServerId();
                AutoUploadFileStore store = ServiceLocator
                        .get(AutoUploadFileStore.class);

                // The store is searched with the remote name, and new records are created with
                // that same name, so a repeated target finds its earlier record.
                UploadFile uploadFile = store.findByLocalPath(remoteTarget
                        .getRemoteName());

                // Stays true in every case except an in-progress record that isQueueable rejects;
                // only then is nothing saved or started.
                boolean saveFile = true;
                if (uploadFile != null) {
                    if (uploadFile.getState() == TransferControl.TransferState.IN_PROGRESS) {
                        saveFile = uploadFile.isQueueable();
                    } else if (uploadFile.getState() == TransferControl.TransferState.FINISHED) {
                        // Replace a finished record with a new one
                        uploadFile.remove();
                        // The replacement carries the current server id and the same name, so the
                        // next lookup finds this record rather than the removed one.
                        uploadFile = new AutoUploadFile(cacheName,
                                remoteTarget.getRemoteName());
                    } else {
                        // Any other state is reset to NOT_STARTED, and the same record is saved
                        // again below and restarted.
                        uploadFile
                                .setState(TransferControl.TransferState.NOT_STARTED);
                    }
                } else {
                    uploadFile = new AutoUploadFile(cacheName,
                            remoteTarget.getRemoteName());
                }

                if (saveFile) {
                    uploadFile.save();

                    // The task is looked up only after save; a null task leaves the record saved
                    // but not started.
                    TransferControl task = store.getTask(uploadFile);
                    if (task != null) {
                        task.start();
                    }
                }
            }

            @Override
            public void start() {
                postEvent(BusEvents.UiEvent.UI_AUTO_UPLOAD_STOPPED, null);
            }

            @Override
            public void addItems(List<RemoteTarget> remoteTargetList) {
                // Unlike addItem, nothing is saved or started here: existing records are reused as
                // found and missing ones exist only in the posted list.
                Bundle bundle = new Bundle();

                List<UploadFile> items = new ArrayList<UploadFile>();
                String cacheName = ServiceLocator.get(BusinessManager.class).appState
                        .getServerId();
                AutoUploadFileStore store = ServiceLocator
                        .get(AutoUploadFileStore.class);

                // An empty input still posts an event, carrying an empty DocumentLists.
                for (RemoteTarget target : remoteTargetList) {
                    UploadFile uploadFile = store.findByLocalPath(target
                            .getRemoteName());
                    if (uploadFile == null) {
                        uploadFile = new AutoUploadFile(cacheName,
                                target.getRemoteName());
                    }
                    items.add(uploadFile);
                }
                DocumentLists<UploadFile> documentLists = new DocumentLists<UploadFile>();
                documentLists.setItems(items);
                // Receivers of the event read the list back under this key.
                bundle.putSerializable("auto_upload_canceling_list",
                        documentLists);

                postEvent(BusEvents.UiEvent.UI_AUTO_UPLOAD_STOPPED, bundle);
            }

            @Override
            public void stop() {
                // Goes through EventDispatcher rather than the EventBus used by postEvent.
                ServiceLocator.get(EventDispatcher.class).dispatch(96);
            }

            private void postEvent(BusEvents.UiEvent event, Bundle bundle) {
                DocumentRequest documentRequest = new DocumentRequest(event,
                        bundle);
                // Posts on the default EventBus, so delivery depends on which subscribers are
                // registered there.
                eventBus.post(documentRequest);
            }
        };
    }

    @Override
    public void onConnected(AutoUploadService service) {
        autoUploadService = service;
        // Example: startUpload before binding sets startPending; the later onConnected clears it
        // and registers uploadListener with the new service.
        if (startPending) {
            startPending = false;
            startUpload();
        }
    }

    @Override
    public void onDisconnected() {
        autoUploadService = null;
    }

    public AutoUploadService getService() {
        return autoUploadService;
    }

    /**
     * While disconnected the call is dropped and not queued the way startUpload queues.
     */
    public void stopUpload() {
        if (autoUploadService != null) {
            autoUploadService.startUpload();
        }
    }

    public void startUpload() {
        if (autoUploadService != null) {
            autoUploadService.updateUploadController(uploadListener);
        } else {
            startPending = true;
        }
    }

    public void unregisterListener() {
        startPending = false;
        if (autoUploadService != null) {
            // Hands the service a null callback in place of uploadListener.
            autoUploadService.updateUploadController((UploadCallback) null);
        }
    }

    @Override
    public void onPermissionResult(PermissionGroup group, boolean granted,
            boolean newlyChecked) {
        // Only the STORAGE group is forwarded; results for other groups, or any result while
        // disconnected, are dropped.
        if (group == PermissionGroup.STORAGE && autoUploadService != null) {
            autoUploadService.onUploadStateChanged(
                    Permission.STORAGE, granted,
                    newlyChecked);
        }
    }
}
