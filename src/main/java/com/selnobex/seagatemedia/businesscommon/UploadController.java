package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.data.request.ApiRequestWithParams.ProgressListener;
import com.selnobex.seagatemedia.data.request2.HttpUploadTask;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.logging.Level;

/**
 * <p>
 * Description: Upload management controller
 * </p>
 */
public class UploadController implements TransferControl, ProgressListener {
    /**
     * Upload holder.
     */
    public UploadFile holder;

    /**
     * It gets the task.
     *
     * @return ApiRequest
     */
    @Override
    public ApiRequest getOperation() {
        // Returns null until start() has created a task, and again after onFinished(-1) has
        // cleared it.
        return getUploadTask();
    }

    /**
     * Upload task.
     */
    private HttpUploadTask uploadTask;

    /**
     * Constructor.
     *
     * @param file Upload holder
     */
    public UploadController(UploadFile file) {
        holder = file;
    }

    /**
     * Upload task.
     *
     * @return HttpUploadTask
     */
    public HttpUploadTask getUploadTask() {
        return uploadTask;
    }

    /**
     * It starts upload task.
     */
    @Override
    public void start() {
        // A task is created only when none exists, so a second start() logs a warning and leaves
        // the running upload alone.
        if (uploadTask == null) {
            // If storage permission is missing or the file is gone, nothing starts and nothing is
            // logged.
            if (PermissionManager.isStorageGranted() && holder.getFile().exists()) {
                // Each new task starts from offset 0. Any offset kept from an earlier run is
                // discarded.
                holder.setOffset(0);
                uploadTask = new HttpUploadTask(this, false);
                // The listener is attached before the task runs, so no early progress or finish
                // callback is lost.
                uploadTask.addProgressListener(this);
                uploadTask.executeTaskAsync();
            }
        } else {
            AppLogger.getInstance().logWithLevel(Level.WARNING, "Upload already started!");
        }
    }

    /**
     * It resumes upload.
     */
    @Override
    public void resume() {
    }

    /**
     * It cancels upload.
     */
    @Override
    public void cancel() {
    }

    /**
     * It stops the upload task and removes its holder.
     */
    @Override
    public void pause() {
        // Both branches run the same clean-up. Only a live task is first flagged as cancelled.
        if (uploadTask != null) {
            uploadTask.updateCancelState(true);
            // -1 is the value onFinished acts on. It clears uploadTask so start() can create a new
            // one. onProgress(-1) then leaves -1 as the holder's offset.
            onFinished(-1L);
            onProgress(-1L);
            holder.remove();
        } else {
            onFinished(-1L);
            onProgress(-1L);
            holder.remove();
        }
    }

    /**
     * It provides updated progress.
     *
     * @param progress Progress status
     */
    @Override
    public void onProgress(long progress) {
        holder.setOffset(progress);
    }

    /**
     * It provides finish of uploading and release of resources.
     *
     * @param progress Progress status
     */
    @Override
    public void onFinished(long progress) {
        // Only -1 releases the task. Any other value leaves the task and holder as they are.
        if (progress == -1) {
            uploadTask = null;
            holder.update();
        }
    }

    /**
     * It gets the holder.
     *
     * @return TaskHolder
     */
    public TaskHolder getHolder() {
        return holder;
    }
}
