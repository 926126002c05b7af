/*
 * Queries the device's AP status once all dependencies are complete and, when a reply shows the
 * transition IN_PROGRESS or an UNDEFINED result code, waits a second and sends the same request
 * again until a time window measured from the first send runs out. The last reply it acts on has
 * its mode, transition, result code and last operation copied into appState, and then completed is
 * set and the callback is told. Of the listener methods, only onResponseReceived calls the
 * callback. Timeout and error just clear running. The task runs only when appState holds data for
 * IsApRequest and the firmware is at least the second satellite generation.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.types.Result;
import com.selnobex.seagatemedia.businesscommon.types.TaskProgress;
import com.selnobex.seagatemedia.data.request2.IsApRequest;
import com.selnobex.seagatemedia.data.response.ApStatusResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * Reads the AP status into appState. It re-issues the same request while the transition is in
 * progress or the result is undefined.
 */
public class ApTransitionTask extends StartupTask {
    /**
     * Retry window in milliseconds (20 s), used when the reply reports the transition IN_PROGRESS.
     * It is compared against elapsed time since startTime, so it limits total time rather than the
     * number of retries.
     */
    private final long inProgressTimeout = 20000L;
    /**
     * Retry window (10 s), used when the transition is not IN_PROGRESS but the result code is
     * UNDEFINED.
     */
    private final long defaultTimeout = 10000L;

    public ApTransitionTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Nothing is sent and the callback is not called on this path.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.WARNING, "------skipping---not all dependencies completed for " + getClass().getSimpleName());
            return;
        }
        // A task that is not required still counts as completed, so tasks depending on it pass
        // their dependenciesCompleted check.
        if (!isRequired()) {
            AppLogger.getInstance().log(Level.WARNING, "------AP Status not required after service status call, marking as completed");
            completed = true;
            callback.finished(this);
            running = false;
            return;
        }
        AppLogger.getInstance().log(Level.WARNING, "--------Starting " + getClass().getSimpleName());

        running = true;
        task = new IsApRequest();
        // Captured once per execute call, so each retry is measured from the first send and
        // retries never reset the window.
        final long startTime = System.currentTimeMillis();
        task.addListener(new ResponseListener2<ApStatusResponse>() {
            @Override
            public void onResponseReceived(int requestType, final ApStatusResponse response) {
                if (!cancelled) {
                    long currentTimeout;
                    // The window is chosen anew for each reply. For example, an IN_PROGRESS reply
                    // at 15 s elapsed is inside 20 s and is retried, while an UNDEFINED-only reply
                    // at 15 s is past 10 s and is stored as final.
                    if (response.getApTransition() == TaskProgress.IN_PROGRESS) {
                        currentTimeout = inProgressTimeout;
                    } else {
                        currentTimeout = defaultTimeout;
                    }

                    // retry while the AP transition is still in progress or the result is undefined
                    if (callback != null && ((response.getApTransition() == TaskProgress.IN_PROGRESS) || response.getLastResultCode() == Result.UNDEFINED)) {
                        // Inside the window, waits one second and re-sends the same request. The
                        // reply comes back to this listener. The listener then returns, so only the
                        // final response is stored and reported.
                        if ((System.currentTimeMillis() - startTime < currentTimeout)) {
                            // Thread.sleep blocks whichever thread delivered this response for one
                            // second. If it is interrupted, the interruption is logged and the
                            // retry still goes ahead.
                            try {
                                if (!cancelled) {
                                    Thread.sleep(1_000);
                                }
                            } catch (InterruptedException e) {
                                AppLogger.getInstance().log(Level.WARNING, "--------Error on waiting for AP-CM transition ", e);
                            }
                            AppLogger.getInstance().log(Level.WARNING, "--------Retry for AP-CM transition or undefined");

                            // If the re-send throws, the error is logged and control falls
                            // through, so the reply at hand is stored as the final one.
                            try {
                                if (!cancelled) {
                                    task.executeTaskAsync();
                                    return;
                                }
                            } catch (Exception e) {
                                AppLogger.getInstance().log(Level.WARNING, "--------Error on Retry for AP-CM transition ", e);
                            }
                        }
                    }
                    // Reached when no retry is needed, the window has expired, or a re-send
                    // failed.
                    if (!cancelled) {
                        businessManager.appState.setApMode(response.getApMode());
                        businessManager.appState.setApTransition(response.getApTransition());
                        businessManager.appState.setLastResultCode(response.getLastResultCode());
                        businessManager.appState.setLastOperation(response.getLastOperation());

                        AppLogger.getInstance().log(Level.WARNING, "getApMode: " + response.getApMode());
                        AppLogger.getInstance().log(Level.WARNING, "getApTransition: " + response.getApTransition());
                        AppLogger.getInstance().log(Level.WARNING, "getApLastResultCode: " + response.getLastResultCode());
                        AppLogger.getInstance().log(Level.WARNING, "getLastOperation: " + response.getLastOperation());
                        // completed is set before finished, so code reached from the callback that
                        // checks a dependent's dependencies already sees this task as done.
                        completed = true;
                        callback.finished(ApTransitionTask.this);
                        running = false;
                    }
                }
            }

            @Override
            public void timeout(int requestType, ApStatusResponse response) {
                // Leaves completed false and does not call the callback.
                running = false;
            }

            @Override
            public void error(int requestType, ApStatusResponse error) {
                running = false;
            }
        });

        task.executeTaskAsync();
    }

    @Override
    public boolean isRequired() {
        // Evaluated inside execute after the dependency check, so appState and firmware are read
        // at run time.
        return businessManager.appState.hasData(IsApRequest.class) && FirmwareManager.isAtLeast(FirmwareGeneration.SATELLITE_SECOND_GENERATION_FW);
    }

}
