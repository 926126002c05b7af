/*
 * Creates the folders a caller sets through setFolders, either on the device or on the server.
 * createFolders picks one of three routes: a local mkdir of the first path, a FolderCreateRequest
 * for every path when the server supports it, or an UploadRequest for the first path when
 * FirmwareManager reports a qualifying firmware. If none of these routes applies, nothing is sent
 * and no callback runs. Server replies arrive in listener callbacks that switch to the UI thread
 * and lead to onCreateSuccess, onCreateFailed or onCreateTimeout, which show messages and send
 * analytics. The request field holds the last request so that isSuccessfulResponse can read its
 * JSON.
 */
package com.selnobex.seagatemedia.ui.actions;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.analytics.EventTracker;
import com.selnobex.seagatemedia.analytics.TrackerHolder;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.FailedFolder;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request2.FolderCreateRequest;
import com.selnobex.seagatemedia.data.request2.UploadRequest;
import com.selnobex.seagatemedia.data.response.FailedFolderListResponse;
import com.selnobex.seagatemedia.data.response.UploadResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.activities.BaseActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

/**
 * CreateFolderOperation class
 */
public class CreateFolderOperation extends FileOperation {

    /**
     * Request interface
     */
    private ApiRequest request;

    /**
     * List of folder paths
     */
    private List<String> folderPaths;

    /**
     * whether the new folders are local
     */
    private boolean isLocal;

    /**
     * get a list of folder paths
     * 
     * @return folderPaths
     */
    public List<String> getFolderPaths() {
        // Returns the caller's list itself, not a copy; it is null until setFolders is called.
        return folderPaths;
    }

    /**
     * Set users selected folders for creation.
     * 
     * @param folders
     *            folder paths
     * @param local
     *            true if local creation is occurred, false otherwise
     */
    public void setFolders(List<String> folders, boolean local) {
        // The list is stored by reference, so later changes by the caller reach the request built
        // from it.
        folderPaths = folders;
        isLocal = local;
    }

    @Override
    protected void perform() {
        // Delegates to createFolders; the base execute lands here.
        createFolders();
    }

    /**
     * checks whether the current response succeeded
     * 
     * @return true, if successful response
     */
    private boolean isSuccessfulResponse() {
        // Starts as true, so a non-folder request, a missing JSON body or a parse error all count
        // as success.
        boolean isSuccess = true;
        // Only a FolderCreateRequest carries JSON to check; the UploadRequest route never calls
        // this method.
        if (request instanceof FolderCreateRequest) {
            com.google.gson.JsonObject response = ((FolderCreateRequest) request).getJson();
            if (response != null) {
                try {
                    // Succeeds when the JSON lacks a failed field or its value is zero or less; a
                    // body of {"failed":2} gives false.
                    isSuccess =
                            !response.has("failed")
                                    || response.get("failed").getAsInt() <= 0;
                } catch (com.google.gson.JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Create the folders
     */
    public void createFolders() {

        // Only the first path is created locally; the rest of the list is ignored.
        if (isLocal) {
            createLocalFolder(folderPaths.get(0));
        } else if (ServiceLocator.get(BusinessManager.class).appState
                .supports(FolderCreateRequest.class)) {
            // Only this route sends the whole list in one request.
            request = new FolderCreateRequest(getFolderPaths());
            if (request != null) {
                // Each callback casts its data to FailedFolderListResponse, so a reply of another
                // type throws.
                request.addListener(new ResponseListener2() {
                    @Override
                    public void error(int reqId, Object data) {
                        handleErrorResponse(reqId, (FailedFolderListResponse) data);
                    }

                    @Override
                    public void onResponseReceived(int reqId, Object data) {
                        handleCreated(reqId, (FailedFolderListResponse) data);
                    }

                    @Override
                    public void timeout(int reqId, Object data) {
                        // Timeouts and server errors ignore the response body and only show a
                        // message.
                        handleTimeoutResponse(reqId, (FailedFolderListResponse) data);
                    }

                    /**
                     * Handle the newly created folders
                     * 
                     * @param reqId
                     *            request id
                     * @param response
                     *            response of the results
                     */
                    public void handleCreated(int reqId, final FailedFolderListResponse response) {

                        // Logged at SEVERE on every reply, before the reply is checked.
                        AppLogger.getInstance().log(Level.SEVERE, "Folder created");
                        // With no current screen the reply is dropped: no message, no analytics.
                        final Activity activity = BaseActivity.getCurrentScreen();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reads the stored request's JSON rather than the response
                                    // object passed in.
                                    if (isSuccessfulResponse()) {
                                        onCreateSuccess();
                                    } else {
                                        // Posting to a new Handler on the UI thread runs the
                                        // message after this runnable, so the analytics below are
                                        // sent first.
                                        new Handler().post(new Runnable() {
                                            public void run() {
                                                String message = activity
                                                        .getString(R.string.folder_failed);
                                                // A specific message is chosen only when exactly one
                                                // folder failed. With several failures, the generic
                                                // failure text is shown.
                                                if (response.getFailedFolders().size() == 1) {
                                                    switch (response.getFailedFolders().get(0)
                                                            .getFailCode()) {
                                                        // Fail codes 1 and 2 both show the name-exists text,
                                                        // 3 shows the space text, and every other code the
                                                        // generic failure text.
                                                        case 1:
                                                        case 2:
                                                            message = activity
                                                                    .getString(R.string.folder_name_exists);
                                                            break;
                                                        case 3:
                                                            message = activity
                                                                    .getString(R.string.not_enough_space);
                                                            break;
                                                        case 0:
                                                        default:
                                                            message = activity
                                                                    .getString(R.string.folder_failed);
                                                            break;
                                                    }
                                                }

                                                ServiceLocator
                                                        .get(BusinessManager.class).uiStateController
                                                        .showMessage(message);
                                            }
                                        });

                                        // Failures are recorded with the label Failed and a
                                        // folder_param of 0; onCreateSuccess sends 1.
                                        ServiceLocator.get(TrackerHolder.class)
                                                .getPrimaryTracker()
                                                .send(new HitBuilders.EventBuilder().setCategory(
                                                        "User Interaction")
                                                        .setAction("Create Folder")
                                                        .setLabel("Failed")
                                                        .build());
                                        EventTracker.sendEventWithParam("folder_param", String.valueOf(0),
                                                "folder_created");
                                    }
                                }
                            });
                        }
                    }

                    /**
                     * Handles requests that take too long to process.
                     * 
                     * @param reqId
                     *            request id
                     * @param data
                     *            request data
                     */
                    public void handleTimeoutResponse(int reqId, FailedFolderListResponse data) {
                        onCreateTimeout();
                    }

                    /**
                     * Handle errors from a server that couldn't execute the
                     * request
                     * 
                     * @param reqId
                     *            request id
                     * @param data
                     *            request data
                     */
                    public void handleErrorResponse(int reqId, FailedFolderListResponse data) {
                        onCreateFailed();
                    }
                });

                // Runs asynchronously; the listener above receives the outcome.
                request.executeTaskAsync();
            }
        } else if (FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)
                || FirmwareManager.isSeagateNas()) {
            // The UploadRequest is built from the first path only, so just one folder is created
            // on this route.
            request = new UploadRequest(getFolderPaths().get(0));

            if (request != null) {
                // The same listener shape, with UploadResponse as the expected reply type.
                request.addListener(new ResponseListener2() {
                    @Override
                    public void error(int reqId, Object data) {
                        handleErrorResponse(reqId, (UploadResponse) data);
                    }

                    @Override
                    public void onResponseReceived(int reqId, Object data) {
                        handleCreated(reqId, (UploadResponse) data);
                    }

                    @Override
                    public void timeout(int reqId, Object data) {
                        handleTimeoutResponse(reqId, (UploadResponse) data);
                    }

                    /**
                     * Handle the newly created folders
                     * 
                     * @param reqId
                     *            request id
                     * @param response
                     *            response of the results
                     */
                    public void handleCreated(int reqId, final UploadResponse response) {

                        AppLogger.getInstance().log(Level.SEVERE, "Folder created");
                        // As on the other route, nothing happens without a current screen.
                        final Activity activity = BaseActivity.getCurrentScreen();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Handler handler = new Handler();
                                    // Unlike the other route, success comes from the response
                                    // object and no fail code is examined, so any failure shows
                                    // the generic text.
                                    if (response.isSuccess()) {
                                        onCreateSuccess();
                                    } else {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                String message = activity
                                                        .getString(R.string.folder_failed);

                                                ServiceLocator
                                                        .get(BusinessManager.class).uiStateController
                                                        .showMessage(message);
                                            }
                                        });

                                        // The same analytics as the other route's failure branch.
                                        ServiceLocator.get(TrackerHolder.class)
                                                .getPrimaryTracker()
                                                .send(new HitBuilders.EventBuilder().setCategory(
                                                        "User Interaction")
                                                        .setAction("Create Folder")
                                                        .setLabel("Failed")
                                                        .build());
                                        EventTracker.sendEventWithParam("folder_param", String.valueOf(0),
                                                "folder_created");
                                    }
                                }
                            });
                        }
                    }

                    /**
                     * This handles requests that takes too long to process
                     * 
                     * @param reqId
                     *            request id
                     * @param data
                     *            request data
                     */
                    public void handleTimeoutResponse(int reqId, UploadResponse data) {
                        onCreateTimeout();
                    }

                    /**
                     * Handle errors from a server that couldn't execute the
                     * request
                     * 
                     * @param reqId
                     *            request id
                     * @param data
                     *            request data
                     */
                    public void handleErrorResponse(int reqId, UploadResponse data) {
                        onCreateFailed();
                    }

                });

                request.executeTaskAsync();
            }
        }
    }

    /**
     * on create success
     */
    private void onCreateSuccess() {
        final Activity activity = BaseActivity.getCurrentScreen();
        Handler mHandler = new Handler();
        // Both delays count from now. The message bar is cleared, a toast shown and the list
        // refreshed at 4000 ms, and the bar is hidden at 6000 ms, 2 s after the toast. new
        // Handler() needs a looper on the current thread; the callers here run on the UI thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ServiceLocator.get(BusinessManager.class).uiStateController
                        .showMessage((String) null);
                String message = activity.getString(R.string.folder_create_success);
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                // As for a local folder, event 57 refreshes the list, which then shows the new one.
                messageBus.dispatch(57);
            }
        }, 4000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ServiceLocator.get(BusinessManager.class).uiStateController
                        .hideMessage();

            }
        }, 6000);

        // Sent immediately, before either delayed step, with the label Success and a folder_param
        // of 1.
        ServiceLocator.get(TrackerHolder.class)
                .getPrimaryTracker()
                .send(new HitBuilders.EventBuilder().setCategory(
                        "User Interaction")
                        .setAction("Create Folder")
                        .setLabel("Success")
                        .build());
        EventTracker.sendEventWithParam("folder_param", String.valueOf(1), "folder_created");
    }

    /**
     * create timeout
     */
    private void onCreateTimeout() {
        // Timeouts and failures log, then show a message on the UI thread only when a screen is
        // current; they send no analytics.
        AppLogger.getInstance().log(Level.SEVERE, "Can't create folder. Timeout");
        final Activity activity = BaseActivity.getCurrentScreen();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = activity.getString(R.string.server_timed_out);
                    ServiceLocator.get(BusinessManager.class).uiStateController
                            .showMessage(message);
                }
            });
        }
    }

    /**
     * create failed
     */
    private void onCreateFailed() {
        // The same pattern as the timeout handler, with the generic failure text.
        AppLogger.getInstance().log(Level.SEVERE, "Can't create folder.");
        final Activity activity = BaseActivity.getCurrentScreen();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = activity.getString(R.string.folder_failed);
                    ServiceLocator.get(BusinessManager.class).uiStateController
                            .showMessage(message);
                }
            });
        }
    }

    /**
     * create local folders
     * 
     * @param folderPath
     *            destination
     */
    private void createLocalFolder(String folderPath) {
        final Activity activity = BaseActivity.getCurrentScreen();
        // mkdir creates one level only, so a path whose parent does not exist fails.
        File file = new File(folderPath);
        // An existing path is reported as a failure without touching it.
        final boolean isCreated = !file.exists() ? file.mkdir() : false;

        // The folder is created before this check, so it exists even when no screen is there to
        // report it.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isCreated) {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.folder_create_success, Toast.LENGTH_LONG).show();
                    // Only a successful local creation dispatches event 57, matching the server
                    // success path.
                    messageBus.dispatch(57);
                } else {
                    Toast.makeText(activity.getApplicationContext(),
                            R.string.folder_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean runsInBackground() {
        // true: server requests complete asynchronously, and mkdir runs on whatever thread calls
        // perform.
        return true;
    }
}
