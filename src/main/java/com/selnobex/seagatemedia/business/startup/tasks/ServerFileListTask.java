/*
 * Startup step that loads the file listing under "/static/Data", sorted ascending by name, and
 * stores the items in the app state. It waits until the inherited dependencies report completed.
 * Firmware at or above the second satellite generation uses SatelliteRequest; older firmware uses
 * LocalFileRequest. Only a successful, uncancelled response sets completed and calls the callback.
 * That path also requests a UI reload when the source helper has a pending action. A timeout or
 * error only clears running.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.ServerFile;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request2.LocalFileRequest;
import com.selnobex.seagatemedia.data.request2.SatelliteRequest;
import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.browse.query.MediaKey;
import com.selnobex.seagatemedia.data.browse.query.SortDirection;
import com.selnobex.seagatemedia.data.browse.query.SortField;
import com.selnobex.seagatemedia.data.browse.query.SortSpec;
import com.selnobex.seagatemedia.data.response.PagedListResponse;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

public class ServerFileListTask extends StartupTask {

    public ServerFileListTask(BusinessManager businessManager) {
        super(businessManager);

    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without calling the callback or changing flags, so execute must be called again
        // once dependencies complete.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.WARNING,
                    "------skipping---not all dependencies completed for "
                            + getClass().getSimpleName());
            return;
        }

        // There is no isRequired check here; this class's isRequired always returns true.
        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + this.getClass().getSimpleName());
        running = true;

        // Only the path is set on the key; every other key part is null.
        MediaKey mediaKey = new MediaKey(null, null, null,
                "/static/Data", null);

        SortSpec sortSpec = new SortSpec(SortDirection.ASC, SortField.ALPHA);
        // The same load parameters go to whichever request type is chosen below.
        LoadParams params = new LoadParams(mediaKey, sortSpec);

        // Second generation satellite firmware uses a different listing request
        task = FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW) ?
                new SatelliteRequest(params, 0, 0) : new LocalFileRequest(params, 0, 0, true);
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (PagedListResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (PagedListResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (PagedListResponse) response);
            }

            public void handleSuccess(int desiredArgument, PagedListResponse<ServerFile> response) {
                // A response that arrives after cancellation changes nothing and does not call the
                // callback.
                if (!cancelled) {
                    // The files are stored and completed is set before the reload, so a reload
                    // sees the new list and a finished step.
                    businessManager.appState.setServerFiles(response.getItems());
                    completed = true;

                    // A UI reload is requested only when the source helper reports a pending
                    // action.
                    if (businessManager.sourceHelper.hasPendingAction()) {
                        businessManager.uiStateController.reload();
                    }
                    // finished runs before running is cleared, so the callback still sees running
                    // as true.
                    callback.finished(ServerFileListTask.this);
                    running = false;
                }
            }

            // Timeout and error leave completed false and skip the callback. Clearing running lets
            // execute send the request again.
            public void handleTimeout(int desiredArgument, PagedListResponse response) {
                running = false;
            }

            public void handleError(int desiredArgument, PagedListResponse response) {
                running = false;
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Always required; dependencies are the only thing that gates this step.
        return true;
    }
}
