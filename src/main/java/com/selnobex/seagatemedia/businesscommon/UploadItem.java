package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

/**
 * Interface for helping the processing of files in queue.
 */
public interface UploadItem extends TaskHolder {
    public String getFilePath();

    public long getSize();

    /**
     * The whole size of the file, as the task list counts it.
     */
    default long getTotalBytes() {
        return getSize();
    }

    public long getOffset();

    /**
     * In UploadFile the remote path and id start unset and are filled in through the setters.
     */
    public String getRemotePath();

    public void setRemotePath(String remotePath);

    public String getRemoteId();

    public void setRemoteId(String remoteId);

    public boolean isPaused();

    public void setPaused(boolean paused);

    public boolean isCompleted();

    public int getRetryCount();
}
