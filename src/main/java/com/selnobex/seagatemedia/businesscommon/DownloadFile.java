/*
 * Holds one download's state (source url, name, size, type, transfer flags and progress), maps it
 * to a place on local storage, and persists itself through the DownloadFileStore that
 * ServiceLocator returns. The type picks a storage folder, so getFilePath and getTempPath both
 * build storage-dir/folder/name and create the folder when it is missing. getOffset reads that
 * file's length to sync transferredSize, and equals and hashCode rest on the url alone. The
 * accessors near the end map the names the transfer code uses onto the same fields, so one value
 * can be reached under two names.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.uicommon.model.AudioFile;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.uicommon.model.HtmlItem;
import com.selnobex.seagatemedia.uicommon.model.ImageFile;
import com.selnobex.seagatemedia.uicommon.model.VideoItem;
import com.selnobex.seagatemedia.uicommon.display.StorageFolder;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;

/**
 * Serves both as a Queueable element, overriding isSame to always return true and process to do
 * nothing, and as an UploadItem, whose remote path and remote id are backed by the hash and extra
 * fields.
 */
public class DownloadFile implements Queueable<DownloadFile>, UploadItem {

    private Long id;
    private int operationId;
    private String url;
    private String localName;
    private String localPath;
    private String tempPath;
    private String name;
    private long size;
    private long lastModified;
    private String type;
    private boolean wanTransfer;
    private TransferControl.TransferState state;
    private String serverId;

    /**
     * Volatile, like canceled, so a value written on one thread is visible to others; getOffset
     * replaces it with the temp file's length whenever that file exists.
     */
    private volatile long transferredSize;

    private boolean pausedByError; // indicates whether the download was paused
                                   // because of an error
    private boolean pending;
    private volatile boolean canceled;
    private boolean deleted;
    private boolean finished; // .isPaused()
    private boolean active;
    private boolean resumable; // .isCompleted()
    private File file;

    private int retryCount = 0;
    /**
     * Stays -1 until set; setQueueId writes this same field, so it holds whichever of the two was
     * set last.
     */
    private int errorCode = -1;

    /**
     * Stays -1 until setProgress is called; updateProgress stores its percentage in retryCount,
     * not here.
     */
    private int progress = -1;

    public DownloadFile() {
        // The id is the hash of the current time plus a random fraction, turned into text and
        // folded into an int, so it is a hash value, not a counter.
        operationId = String.valueOf(System.currentTimeMillis() + Math.random()).hashCode();
        state = TransferControl.TransferState.NOT_STARTED;
    }

    @Override
    public int getOperationId() {
        return operationId;
    }

    @Override
    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getFilePath() {
        // Reset first, so a storage dir that is not writable yields an empty string rather than a
        // path left from an earlier call.
        localPath = "";
        String filePath = MediaUtils2.getStorageDir();
        if (SecondaryStorageDetector.isWritableDirectory(filePath)) {
            String folderName = folderName();
            // For example, storage dir /sd and type VideoItem give /sd/ plus the videos folder
            // name plus a slash, and the file name is appended below.
            localPath = filePath + "/" + folderName + "/";
            File file = new File(localPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            localPath += getName();
        }
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTempPath() {
        tempPath = "";
        String folderName = folderName();
        String filePath = MediaUtils2.getStorageDir();
        if (SecondaryStorageDetector.isWritableDirectory(filePath)) {
            tempPath = filePath + "/" + folderName + "/";
        }
        // An empty tempPath here means the storage dir was not writable, so no folder is created
        // and the empty string is returned.
        if (!TextUtils.isEmpty(tempPath)) {
            File file = new File(tempPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            tempPath += getName();
        }
        return tempPath;
    }

    private String folderName() {
        String folderName;
        // Matches the type against the model classes' simple names, ignoring case; an empty type,
        // an HtmlItem type and any unknown type all land in the other folder.
        if (TextUtils.isEmpty(type)) {
            folderName = StorageFolder.FOLDER_OTHER.getFolderName();
        } else if (type.equalsIgnoreCase(VideoItem.class.getSimpleName())) {
            folderName = StorageFolder.FOLDER_VIDEOS.getFolderName();
        } else if (type.equalsIgnoreCase(ImageFile.class.getSimpleName())) {
            folderName = StorageFolder.FOLDER_PHOTOS.getFolderName();
        } else if (type.equalsIgnoreCase(AudioFile.class.getSimpleName())) {
            folderName = StorageFolder.FOLDER_MUSIC.getFolderName();
        } else if (type.equalsIgnoreCase(CloudDocument.class.getSimpleName())) {
            folderName = StorageFolder.FOLDER_DOCUMENTS.getFolderName();
        } else if (type.equalsIgnoreCase(HtmlItem.class.getSimpleName())) {
            folderName = StorageFolder.FOLDER_OTHER.getFolderName();
        } else {
            folderName = StorageFolder.FOLDER_OTHER.getFolderName();
        }
        return folderName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        // Unboxing a null Long here throws NullPointerException.
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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
        DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);

        store.addAndBind(this);
    }

    @Override
    public void update() {
        DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);

        store.update(this);
    }

    @Override
    public void remove() {
        DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);

        store.removeAndUnBind(this);
    }

    @Override
    public void addInQueue() {
        DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);
        store.addInQueue(this);
    }

    @Override
    public void removeFromQueue() {
        DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);
        store.removeFromQueue(this);
    }

    public void setInPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPausedByError(boolean pausedByError) {
        this.pausedByError = pausedByError;
    }

    public boolean isResumable() {
        // Reports the pausedByError flag; the resumable field is read by isCompleted instead.
        return pausedByError;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setWanTransfer(boolean wanTransfer) {
        this.wanTransfer = wanTransfer;
    }

    public boolean isWanTransfer() {
        return wanTransfer;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    @Override
    public long getOffset() {
        // sync the transferred size with the temp file on disk
        if (file == null) {
            // The File is built once and cached, so later changes to name or type do not change
            // which file this reads.
            file = new File(getTempPath());
        }
        // When the temp file is missing, the last value set is returned unchanged.
        if (file.exists())
            transferredSize = file.length();
        return transferredSize;
    }

    private String hash;
    private String extra;

    @Override
    public String getRemotePath() {
        return hash;
    }

    @Override
    public void setRemotePath(String hash) {
        this.hash = hash;
    }

    @Override
    public String getRemoteId() {
        return extra;
    }

    @Override
    public void setRemoteId(String extra) {
        this.extra = extra;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setTransferredSize(Long size) {
        this.transferredSize = size;
    }

    @Override
    public String toString() {
        return "DownloadFile{" + ", state=" + state + ", transferredSize=" + transferredSize
                + ", size=" + size + ", isPausedByError=" + pausedByError + ", isInPending="
                + pending + ", isCanceled=" + canceled + ", isWanTransfer=" + wanTransfer
                + ", name='" + name + '\'' + ", localPath='" + localPath + '\'' + ", tempPath='"
                + tempPath + '\'' + ", serverId='" + serverId + '\'' + ", type=" + type + ", id="
                + id + ", url='" + url + '\'' + '}';
    }

    /**
     * Left empty, so the default chain stops here and copyFrom from another download copies
     * nothing.
     */
    @Override
    public void process(DownloadFile event) {

    }

    @Override
    public boolean isSame(DownloadFile event) {
        // Any two downloads count as the same under the Queueable checks, so a store's isEqualTo
        // matches every download; equals, by contrast, compares urls.
        return true;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int hashCode() {
        // Hashes the url alone to agree with equals; a null url hashes to 0.
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {

        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a DownloadFile.
        if (obj == null || obj.getClass() != DownloadFile.class) {
            return false;
        }

        DownloadFile file = (DownloadFile) obj;

        // An empty or null url on either side makes the result false, even when an instance is
        // compared with itself.
        if (TextUtils.isEmpty(file.url) || TextUtils.isEmpty(url)) {
            return false;
        }

        return file.url.equals(url);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isPaused() {
        // Reads the finished field, which setPaused writes.
        return finished;
    }

    @Override
    public void setPaused(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean isCompleted() {
        // Reads the resumable field, which both setResumable and setFinished write.
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onProgress(long progress) {

    }

    /*
     * The names below stand for fields above under the names the transfer code calls: the file
     * name is the name, the file path the url of the file on the drive, the entry type the type.
     */
    private String relativeUrl;
    private Integer incomingShareId;
    private boolean autoPaused;
    private boolean manuallyPaused;
    private boolean offline;
    private boolean localOnly;

    public String getFileName() {
        return getName();
    }

    /**
     * The name of the file on the phone: the last part of what it is given, since entries of the
     * drive are named by their url there.
     */
    public void setFileName(String fileName) {
        // For example, "/a/b/song.mp3" becomes "song.mp3"; a name with no slash is kept whole,
        // because lastIndexOf returns -1 and substring then starts at 0.
        setName(fileName == null ? null : fileName.substring(fileName.lastIndexOf('/') + 1));
    }

    public void setFilePath(String url) {
        setUrl(url);
    }

    public void setEntryType(String type) {
        setType(type);
    }

    public String getMediaType() {
        return getType();
    }

    /**
     * The local path column: the path the file is downloaded to.
     */
    public String getLocalPath() {
        // Rebuilds the path through getFilePath, creating the folder as a side effect, rather than
        // returning what setLocalPath stored.
        return getFilePath();
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public Integer getIncomingShareId() {
        return incomingShareId;
    }

    public void setIncomingShareId(Integer incomingShareId) {
        this.incomingShareId = incomingShareId;
    }

    public void setOffset(long offset) {
        setTransferredSize(offset);
    }

    /**
     * Backed by the resumable field that isCompleted reads.
     */
    public void setFinished(boolean finished) {
        this.resumable = finished;
    }

    /**
     * A waiting download is one left pending until another transfer ends.
     */
    public boolean isWaiting() {
        return pending;
    }

    /**
     * The transfer batch the download belongs to, kept in the error code field (the
     * outgoing_share_id column) that the transfer task reads as the batch key.
     */
    public void setQueueId(int queueId) {
        // Shares the field with setErrorCode, so each call overwrites the other.
        setErrorCode(queueId);
    }

    public void setAutoPaused(boolean autoPaused) {
        this.autoPaused = autoPaused;
    }

    public void setManuallyPaused(boolean manuallyPaused) {
        this.manuallyPaused = manuallyPaused;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    /**
     * Bytes received so far, and the percentage they make of the size (kept as the retry count,
     * which the task list shows).
     */
    public void updateProgress(long transferred) {
        setTransferredSize(transferred);
        // Skipped when size is zero or unset, which avoids a division by zero. The product is
        // computed in long, so large sizes do not overflow before dividing: 250 of 1000 bytes
        // stores 25.
        if (size > 0) {
            setRetryCount((int) (transferred * 100 / size));
        }
    }

    /**
     * The size the download ended with.
     */
    public void updateSize(long total) {
        // A negative total leaves both fields untouched; otherwise size and transferredSize are
        // set equal, so the download reads as fully transferred.
        if (total >= 0) {
            this.size = total;
            setTransferredSize(total);
        }
    }
}
