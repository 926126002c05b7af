/*
 * Startup step that polls the media scanner's progress and publishes it through the app state and
 * the notification center. Each successful response is copied into a ScannerStatusDetails and
 * stored. The result also decides the next timeout: 10000 ms while the scan is below 100 percent,
 * 180000 ms otherwise. Every uncancelled outcome calls the callback, but completed is never set,
 * so the step keeps reporting without ever finishing.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.beans.ScannerStatusDetails;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.data.request.ApiErrorCode;
import com.selnobex.seagatemedia.data.request2.ScannerStatusRequest;
import com.selnobex.seagatemedia.data.response.StageProgressResponse;

public class ScannerStatusTask extends StartupTask {

    /**
     * Set from the latest successful response and left unchanged on timeout or error. It starts
     * false, so the first timeout is 180000 ms.
     */
    private boolean scanInProgress;

    public ScannerStatusTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public long getTimeout() {
        // Poll more often while a scan is still running
        if (scanInProgress) {
            // 10 seconds while a scan runs, compared with three minutes when it has finished.
            return 10000;
        }
        return 180000L;
    }

    @Override
    public void execute(final TaskCallback callback) {
        // There is no dependency or support check here, and running is never touched.
        task = new ScannerStatusRequest();
        task.addListener(new ResponseListener2() {

            @Override
            public void onResponseReceived(int desiredArgument, Object response) {
                handleSuccess(desiredArgument, (StageProgressResponse) response);
            }

            @Override
            public void error(int desiredArgument, Object response) {
                handleError(desiredArgument, (StageProgressResponse) response);
            }

            @Override
            public void timeout(int desiredArgument, Object response) {
                handleTimeout(desiredArgument, (StageProgressResponse) response);
            }

            public void handleSuccess(int desiredArgument, StageProgressResponse response) {

                if (!cancelled) {
                    // Each field is copied into a new details object, so the stored status does
                    // not hold on to the response.
                    ScannerStatusDetails details = new ScannerStatusDetails();
                    details.setCount(response.getCount());
                    details.setProgress(response.getProgress());
                    details.setStage(response.getStage());
                    details.setStageDesc(response.getStageDesc());
                    details.setUiStage(response.getUiStage());

                    businessManager.appState.setScannerStatus(details);
                    businessManager.notificationCenter.onScannerStatusChanged();
                    // Only a progress of exactly 100 counts as finished. For example, 99 keeps the
                    // 10000 ms timeout, and the next 100 switches it back to 180000 ms.
                    if (details.getProgress() == 100) {
                        scanInProgress = false;
                    }
                    else {
                        scanInProgress = true;
                    }

                    // Called without setting completed, so the step stays pending after every
                    // response.
                    callback.finished(ScannerStatusTask.this);
                }
            }

            // A timeout keeps both the stored status and scanInProgress as they were.
            public void handleTimeout(int desiredArgument, StageProgressResponse response) {
                if (!cancelled) {
                    callback.finished(ScannerStatusTask.this);
                }
            }

            public void handleError(int desiredArgument, StageProgressResponse response) {
                if (!cancelled) {
                    // SCANNER_NOT_RUNNING keeps the status and only reports the task finished.
                    // Any other error clears the status to null and notifies listeners before
                    // finishing.
                    if (response.getApiError() == ApiErrorCode.SCANNER_NOT_RUNNING) {
                        callback.finished(ScannerStatusTask.this);
                    }
                    else {
                        // The stored status becomes null, and listeners are told so they can see
                        // that it was cleared.
                        businessManager.appState.setScannerStatus((ScannerStatusDetails) null);
                        businessManager.notificationCenter.onScannerStatusChanged();
                        callback.finished(ScannerStatusTask.this);
                    }
                }
            }
        });
        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Required only when the app state reports ScannerStatusRequest as supported.
        return businessManager.appState.isRequestSupported(ScannerStatusRequest.class);
    }
}
