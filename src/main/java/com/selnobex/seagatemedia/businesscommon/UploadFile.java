/*
 * Describes one local file to upload to a server, holding its size and paths, remote ids, byte
 * offset, transfer state and retry count. Both constructors read size, path and name from disk
 * once through refreshFileInfo, and setFile reads them again. Persistence goes through the
 * UploadFileStore taken from ServiceLocator. Equality and hash depend only on the File, so two
 * entries for the same path are equal even with different servers or operation ids.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.os.Build;

import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;

/**
 * File to be uploaded to the server.
 */
public class UploadFile implements Queueable, UploadItem {
    /**
     * Set by the constructor or setQueued.
     */
    private boolean queued;

    private File file;

    /**
     * Gets the same absolute path as absolutePath; getLocalPath and getFilePath return equal
     * values.
     */
    private String localPath;

    private String fileName;

    private Long parentId;

    private String absolutePath;

    /**
     * Snapshot taken in refreshFileInfo; File.length gives 0 for a file that does not exist.
     */
    private long size;

    /**
     * Where we upload the file on server.
     */
    private String remotePath;

    /**
     * Id of selected server.
     */
    private String serverId;

    /**
     * id of remote file.
     */
    private String remoteId;

    /**
     * Bytes already sent; copyProgressFrom copies it from another entry.
     */
    private long offset;

    private boolean paused;

    private boolean completed;
    private boolean cancelled;

    private int retryCount = 0;

    private TransferControl.TransferState state;

    private long lastUpdate;

    /**
     * Chosen at construction and not changed afterwards.
     */
    private int operationId;

    @Override
    public boolean equals(Object other) {
        // The exact class check means an instance of a subclass never equals an UploadFile.
        if (other == null || other.getClass() != UploadFile.class) {
            return false;
        }

        UploadFile otherFile = (UploadFile) other;
        // If either file is null the result is false, even when comparing an instance with itself.
        if (otherFile.getFile() == null || this.getFile() == null) {
            return false;
        }

        // File.equals compares path names, not file contents.
        return otherFile.getFile().equals(this.getFile());
    }

    /**
     * Starts not queued.
     */
    public UploadFile(String serverId, String path) {
        initialize(serverId, path, false);
    }

    public UploadFile(String serverId, String path, boolean queued) {
        initialize(serverId, path, queued);
    }

    private void initialize(String serverId, String path, boolean queued) {
        // Hashes the decimal string of the current milliseconds plus a random fraction, for
        // example 1000 + 0.25 gives "1000.25"; being a 32-bit hash, two entries can still share an
        // id.
        this.operationId = (
                String.valueOf(
                        System.currentTimeMillis() + Math.random()
                )
        ).hashCode();
        this.serverId = serverId;
        // new File does not check that the path exists, so a missing file gets size 0.
        this.file = new File(path);
        refreshFileInfo();
        this.state = TransferControl.TransferState.NOT_STARTED;
        this.queued = queued;
    }

    private void refreshFileInfo() {
        // With a null file the previous size, paths and name are left as they were.
        if (file != null) {
            size = file.length();
            absolutePath = file.getAbsolutePath();
            localPath = file.getAbsolutePath();
            fileName = file.getName();
        }
    }

    @Override
    public int getOperationId() {
        return operationId;
    }

    @Override
    public String getServerId() {
        return serverId;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public boolean isQueued() {
        return queued;
    }

    public String getUploadPath() {
        String serverHomeFolder = MediaUtils2.getFirstServerFileUrl() + "/";
        serverHomeFolder += Build.MODEL;
        serverHomeFolder += " ("+ServiceLocator.get(AppPreferences.class).getAndroidUniqueIdentifier()+")";
        String uploadPath = serverHomeFolder + getLocalPath();

        return uploadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
        refreshFileInfo();
    }

    @Override
    public String getFilePath() {
        return absolutePath;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    @Override
    public long getSize() {
        return size;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Copies only offset and state; paused, completed and retryCount keep this entry's values.
     */
    public void copyProgressFrom(UploadFile file) {
        this.offset = file.offset;
        this.setState(file.getState());
    }

    public void setState(TransferControl.TransferState state) {
        this.state = state;
    }

    @Override
    public TransferControl.TransferState getState() {
        return state;
    }

    @Override
    public void save() {
        // The store records the entry; update and remove below go through the same store.
        ServiceLocator.get(UploadFileStore.class).addAndBind(this);
    }

    @Override
    public void update() {
        ServiceLocator.get(UploadFileStore.class).update(this);
    }

    @Override
    public void remove() {
        ServiceLocator.get(UploadFileStore.class).removeAndUnBind(this);
    }

    @Override
    public boolean isQueueable() {
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same File as equals, so equal entries share a hash; a null file hashes to 0.
        return file != null ? file.hashCode() : 0;
    }

    @Override
    public boolean matches(Object other) {
        // Any argument that is not an UploadFile throws ClassCastException here.
        return matches((UploadFile) other);
    }

    public boolean matches(UploadFile other) {
        return true;
    }

    @Override
    public void addInQueue() {
    }

    @Override
    public void removeFromQueue() {
    }

    @Override
    public void copyProgressFrom(Object other) {
        // Same cast rule as matches: the argument must be an UploadFile.
        copyProgressFrom((UploadFile) other);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** Set when an upload attempt of this file stopped before it finished. */
    private boolean uploadStopped;

    /** How long the last upload of this file took, in milliseconds. */
    private long duration;

    /** Whether the auto-upload of new phone media queued this file (AutoUploadFile says yes). */
    public boolean isAutoUpload() {
        // This class always returns false.
        return false;
    }

    public void setUploadStopped(boolean uploadStopped) {
        this.uploadStopped = uploadStopped;
    }

    /** The path of the file on the phone. */
    public String getPath() {
        return getFilePath();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
