/*
 * Polls the server for the progress of one batch file operation, rescheduling itself through
 * Task.schedule every three seconds while the server reports it in progress. For the file,
 * playlist and album actions it knows, a completed report is judged by its item counts and ends
 * the operation as finished or failed; a missing status or progress fails it at once. Timeouts and
 * errors are retried up to a shared limit, and cancel stops the pending request and further
 * polling.
 */
package com.selnobex.seagatemedia.business.statemachine.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.BatchFileRegistry;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.data.beans.json.ServerOperationProgress;
import com.selnobex.seagatemedia.data.request2.OperationStatusRequest;
import com.selnobex.seagatemedia.data.response.OperationProgressResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.logging.Level;

/**
 * ProgressPollTask will execute request to device to fetch current progress of
 * the Operation.
 */
public class ProgressPollTask extends Task {
    private BatchFile operation;
    private OperationStatusRequest request;
    /**
     * Checked by execute and by each callback before scheduling again, so once set no further poll
     * is queued from this task.
     */
    private volatile boolean cancelled;
    private final int maxRetries = 20;
    /**
     * Counts timeouts and errors together over the task's life; with the <= test it allows 21
     * retries, e.g. at retryCount 20 one more is scheduled and the count becomes 21, then the next
     * failure fails the operation.
     */
    private int retryCount = 0;

    public ProgressPollTask(final BatchFile op, final BusinessManager app) {
        super(app);
        operation = op;
    }

    @Override
    public void cancel() {
        // Stops the request in flight; the flag makes any later execute return before building a
        // new one.
        cancelled = true;
        if (request != null) {
            request.stop();
            request = null;
        }
    }

    @Override
    public void execute(TaskCallback callback) {
        // The poll ends quietly if the operation has left the registry or already reached FINISHED
        // or FAILED, which also ends the reschedule loop.
        BatchFileRegistry registy = ServiceLocator.get(BatchFileRegistry.class);
        if (registy.findByOptId(operation.getOptId()) == null
                || operation.getState() == TransferControl.TransferState.FINISHED
                || operation.getState() == TransferControl.TransferState.FAILED) {
            return;
        }

        if (cancelled) {
            return;
        }
        // A new request is built on every poll, keyed by the operation id.
        request = new OperationStatusRequest(operation.getOptId());
        request.addListener(new ResponseListener2() {
            @Override
            public void onResponseReceived(int requestKey, Object response) {
                handleProgress(requestKey, (OperationProgressResponse) response);
            }

            @Override
            public void error(int requestKey, Object object) {
                // Error and timeout callbacks ignore the response and only count toward the retry
                // limit.
                handleError(requestKey, (OperationProgressResponse) object);
            }

            @Override
            public void timeout(int requestKey, Object value) {
                handleTimeout(requestKey, (OperationProgressResponse) value);
            }

            public void handleProgress(final int requestKey,
                                       final OperationProgressResponse response) {
                OperationProgressResponse.OperationStatus status = response.getOperationStatus();
                ServerOperationProgress progress = response
                        .getProgress();
                // Without both a status and a progress report the counts cannot be judged, so the
                // operation is failed rather than polled again.
                if (status == null || progress == null) {
                    failOperation();
                    return;
                }
                String details = String.format(
                        "total=%d; completed=%d; failed=%d",
                        progress.getTotalItems(), progress.getCompleted(),
                        progress.getFailed());
                /** Setting item count from the progress report, except for album deletes **/
                if (operation.getBatchAction() != BatchFile.BatchAction.DELETE_VIDEO_ALBUMS
                        && operation.getBatchAction() != BatchFile.BatchAction.DELETE_MUSIC_ALBUMS
                        && operation.getBatchAction() != BatchFile.BatchAction.DELETE_PHOTO_ALBUMS) {
                    // Skipped for video, music and photo album deletes, which keep the item count
                    // they already had.
                    operation.setItemCount(progress.getTotalItems());
                }

                // Stores completed plus failed as the timestamp, e.g. 7 completed and 1 failed
                // gives 8.
                operation.setTimestamp(progress.getCompleted() + progress.getFailed());

                // Any status other than IN_PROGRESS or COMPLETED does nothing, and since nothing
                // is scheduled the polling stops there.
                switch (status) {
                    case IN_PROGRESS:
                        AppLogger.getInstance().log(Level.INFO, "Batch Progress:" + status.toString()
                                + details);

                        if (!cancelled) {
                            // Queues execute(null) on the main looper after getDelay, so the next
                            // poll runs 3000 ms later unless Task.cancelAll removes it.
                            schedule();
                        }
                        break;
                    case COMPLETED:
                        switch (operation.getBatchAction()) {
                            // file and playlist operations
                            case COPY_FILES_AND_FOLDERS:
                            case MOVE_FILES_AND_FOLDERS:
                            case DELETE_FILES_AND_FOLDERS:
                            case RENAME_FILES_AND_FOLDERS:
                            case RENAME_PHOTO_PLAYLIST:
                            case RENAME_MUSIC_PLAYLIST:
                            case DELETE_MUSIC_PLAYLIST:
                            case DELETE_PHOTO_PLAYLIST:
                                AppLogger.getInstance().log(Level.INFO, "Batch Progress:" + status.toString()
                                        + details);
                                // Requires at least one item and one completed, so total 5,
                                // completed 3, failed 2 finishes, while total 0 fails.
                                if (progress.getTotalItems() > 0
                                    && progress.getCompleted() > 0) {
                                finishOperation();
                            } else {
                                failOperation();
                            }
                            break;
                            // delete albums
                            case DELETE_MUSIC_ALBUMS:
                            case DELETE_PHOTO_ALBUMS:
                            case DELETE_VIDEO_ALBUMS:
                            case DELETE_DOC_ALBUMS:
                                AppLogger.getInstance().log(Level.INFO, "Album Batch Progress:" + status.toString()
                                        + details);
                                // Stricter for album deletes: all must succeed, e.g. total 4,
                                // completed 4, failed 0 finishes but 4, 3, 1 fails; a batch with
                                // total 0 finishes.
                                if ((progress.getTotalItems() > 0 && progress.getCompleted() > 0
                                        && progress.getFailed() == 0) || progress.getTotalItems() == 0) {
                                    finishOperation();
                                } else {
                                    failOperation();
                                }
                                break;
                            // Other batch actions are left as they are on completion and are not
                            // polled again.
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

            }

            public void handleTimeout(final int requestKey,
                                      final OperationProgressResponse response) {
                // After cancel a late timeout is ignored without touching the operation.
                if (!cancelled) {
                    AppLogger.getInstance().log(Level.INFO, "Batch Progress Status has timeout, trying again in :"
                            + getDelay() + " msec");
                    if (retryCount <= maxRetries) {
                        retryCount++;
                        schedule();
                    } else {
                        failOperation();
                    }
                }
            }

            public void handleError(final int requestKey,
                                    final OperationProgressResponse response) {
                if (!cancelled) {
                    AppLogger.getInstance().log(Level.INFO, "Batch Progress Status has errors, trying again in :"
                            + getDelay() + " msec");
                    if (retryCount <= maxRetries) {
                        retryCount++;
                        schedule();
                    } else {
                        failOperation();
                    }
                }
            }

        });
        request.executeTaskAsync();
    }

    /**
     * Complete operation and perform all necessary actions.
     */
    private void finishOperation()
    {
        // State is set and saved before removal from the registry and queue; unlike failOperation,
        // operation.remove is not called here.
        operation.setState(TransferControl.TransferState.FINISHED);
        operation.setInPending(false);
        operation.update();

        BatchFileRegistry registry = ServiceLocator.get(BatchFileRegistry.class);
        // Removing it from the registry makes any execute still queued for this operation return
        // at once.
        registry.remove(operation);
        operation.removeFromQueue();

        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        dispatcher.dispatch(64);
    }

    /**
     * Error the operation.
     */
    private void failOperation()
    {
        // Same steps as finishOperation but with FAILED, plus operation.remove after leaving the
        // queue.
        operation.setState(TransferControl.TransferState.FAILED);
        operation.setInPending(false);
        operation.update();

        BatchFileRegistry registry = ServiceLocator.get(BatchFileRegistry.class);
        registry.remove(operation);

        operation.removeFromQueue();
        operation.remove();

        EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
        dispatcher.dispatch(64);
    }

    @Override
    public long getDelay() {
        // Fixed 3000 ms gap between polls and retries, also shown in the retry log lines.
        return 3000;
    }

    @Override
    public boolean canRun() {
        // Always true, so Task.executeTask runs it with no preconditions.
        return true;
    }
}
