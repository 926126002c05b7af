/*
 * Describes one server-side file operation on the server named by serverId, such as copy, move,
 * delete, rename, or album and playlist deletion, gathered from many entries into one queueable
 * batch. Callers feed entries through canAccept, which routes each one into the file, folder,
 * album or playlist list that the action uses. save then fixes uniqueBatchId from those contents
 * and hands the batch to BatchFileStore, which also queues and removes it. State, optId, the
 * pending and canceled flags and both listeners are set from outside while the batch runs.
 * Equality rests on uniqueBatchId, action and serverId.
 */
package com.selnobex.seagatemedia.businesscommon;

import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.uicommon.display.FileOperationMessage;
import com.selnobex.seagatemedia.uicommon.display.OverlayIcon;
import com.selnobex.seagatemedia.uicommon.model.Category;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.model.Folder;
import com.selnobex.seagatemedia.uicommon.model.FolderEntry;
import com.selnobex.seagatemedia.uicommon.model.LinkItem;
import com.selnobex.seagatemedia.uicommon.model.Photo;
import com.selnobex.seagatemedia.uicommon.model.RemoteFile;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BatchFile implements Queueable, DownloadTaskHolder {
    /**
     * Each action carries a fixed numeric code from 0 to 12, so it can be stored as an int and
     * read back.
     */
    public enum BatchAction {
        COPY_FILES_AND_FOLDERS(0),
        MOVE_FILES_AND_FOLDERS(1),
        DELETE_FILES_AND_FOLDERS(2),
        RENAME_FILES_AND_FOLDERS(3),
        CREATE_FOLDER(4),
        DELETE_MUSIC_ALBUMS(5),
        DELETE_PHOTO_ALBUMS(6),
        DELETE_VIDEO_ALBUMS(7),
        DELETE_DOC_ALBUMS(8),
        DELETE_MUSIC_PLAYLIST(9),
        DELETE_PHOTO_PLAYLIST(10),
        RENAME_PHOTO_PLAYLIST(11),
        RENAME_MUSIC_PLAYLIST(12);

        private int code;
        private static final Map<Integer, BatchAction> actionsByCode = new HashMap<>();

        BatchAction(int code) {
            this.code = code;
        }

        static {
            for (BatchAction action : EnumSet.allOf(BatchAction.class)) {
                actionsByCode.put(action.getCode(), action);
            }
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Returns null for a code that no action has, such as 13 or -1.
         */
        public static BatchAction fromCode(int actionCode) {
            return actionsByCode.get(actionCode);
        }
    }
    /**
     * -1 means not yet computed; save replaces it with computeHash, and only on the first save.
     */
    private int uniqueBatchId = -1;
    private String serverId;
    private BatchAction batchAction;
    private String destination = "";
    private String playListOwnerId = "";
    private int versionNo;
    private List<String> folderUrls;
    private List<String> fileUrls;
    private List<String> albumUrls;
    private List<String> playListUrls;
    private String optId = "";
    /**
     * The clock in milliseconds plus a random fraction is a double, so its text is in exponent
     * form. Hashing that text gives the int id, which stays fixed for this object's life.
     */
    private int operationId = String.valueOf(System.currentTimeMillis() + Math.random()).hashCode();
    private TransferControl.TransferState state = TransferControl.TransferState.NOT_STARTED;
    /**
     * Running size of the accepted files; only addIfFits grows it, and only for copy batches.
     */
    private long totalBytes;
    private long timestamp;
    /**
     * 0 doubles as "not counted yet"; see getItemCount.
     */
    private long cachedItemCount;
    private boolean inPending;
    /**
     * Volatile, so a cancel set on one thread is seen by another without locking.
     */
    private volatile boolean canceled;
    private OverlayIcon progressListener;
    private FileOperationMessage completionListener;
    /**
     * Set only by addFileItem, when a folder joins a rename batch.
     */
    private boolean directoryRename;
    /**
     * Set by addIfFits to record whether the last offered entry joined the batch; other actions
     * leave it untouched.
     */
    private boolean accepted;

    private Long remoteId;

    public BatchFile(String serverId, BatchAction batchAction) {
        this.serverId = serverId;
        this.batchAction = batchAction;
        this.destination = "";
        this.playListOwnerId = "";
        // Vectors, whose individual calls are synchronized; the setters may replace them with any
        // list.
        this.fileUrls = new Vector<>();
        this.folderUrls = new Vector<>();
        this.albumUrls = new Vector<>();
        this.playListUrls = new Vector<>();
    }

    public int getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(int versionNo) {
        this.versionNo = versionNo;
    }

    @Override
    public int getOperationId() {
        return operationId;
    }

    @Override
    public String getServerId() {
        return serverId;
    }

    public int getUniqueBatchId() {
        return uniqueBatchId;
    }

    public void setUniqueBatchId(int uniqueBatchId) {
        this.uniqueBatchId = uniqueBatchId;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public void setState(TransferControl.TransferState state) {
        this.state = state;
    }

    @Override
    public TransferControl.TransferState getState() {
        return state;
    }

    public BatchAction getBatchAction() {
        return batchAction;
    }

    public List<String> getAlbumUrls() {
        return albumUrls;
    }

    public void setAlbumUrls(List<String> albumUrls) {
        this.albumUrls = albumUrls;
    }

    public List<String> getPlayListUrls() {
        return playListUrls;
    }

    public void setPlayListUrls(List<String> playListUrls) {
        this.playListUrls = playListUrls;
    }

    public List<String> getFileUrls() {
        return fileUrls;
    }

    public void setFileUrls(List<String> fileUrls) {
        this.fileUrls = fileUrls;
    }

    public List<String> getFolderUrls() {
        return folderUrls;
    }

    public void setFolderUrls(List<String> folderUrls) {
        this.folderUrls = folderUrls;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPlayListOwnerId() {
        return playListOwnerId;
    }

    public void setPlayListOwnerId(String playListOwnerId) {
        this.playListOwnerId = playListOwnerId;
    }

    public void setInPending(boolean inPending) {
        this.inPending = inPending;
    }

    public boolean isInPending() {
        return inPending;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public Long getId() {
        return remoteId;
    }

    public void setId(Long id) {
        remoteId = id;
    }

    public boolean isDirectoryRename() {
        return directoryRename;
    }

    public void setDirectoryRename(boolean directoryRename) {
        this.directoryRename = directoryRename;
    }

    /**
     * Folders win over files: when both lists are filled, the first folder's name is returned. The
     * flag is true for folders and false for files, and the result is null when both lists are
     * empty.
     */
    public String getFirstItemPath() {
        if (this.getFolderUrls().size() > 0){
            return MediaUtils2.getFileName(this.getFolderUrls().get(0),true);
        }
        else if (this.getFileUrls().size()  > 0){
            return MediaUtils2.getFileName(this.getFileUrls().get(0),false);
        }else{
            return null;
        }
    }

    public String getTargetPath() {
        return getDestination();
    }

    public void setProgressListener(OverlayIcon progressListener) {
        this.progressListener = progressListener;
    }

    public OverlayIcon getProgressListener() {
        return progressListener;
    }

    public void setCompletionListener(FileOperationMessage completionListener) {
        this.completionListener = completionListener;
    }

    public FileOperationMessage getCompletionListener() {
        return completionListener;
    }

    /**
     * CREATE_FOLDER has no list of its own and falls through to 0.
     */
    public int countItems() {
        switch (batchAction) {
            case COPY_FILES_AND_FOLDERS:
            case MOVE_FILES_AND_FOLDERS:
            case DELETE_FILES_AND_FOLDERS:
            case RENAME_FILES_AND_FOLDERS:
            case RENAME_MUSIC_PLAYLIST:
            case RENAME_PHOTO_PLAYLIST:
                return getFileUrls().size() + getFolderUrls().size();
            case DELETE_MUSIC_ALBUMS:
            case DELETE_PHOTO_ALBUMS:
            case DELETE_VIDEO_ALBUMS:
            case DELETE_DOC_ALBUMS:
                return getAlbumUrls().size();
            case DELETE_MUSIC_PLAYLIST:
            case DELETE_PHOTO_PLAYLIST:
                return getPlayListUrls().size();
            default:
                return 0;
        }
    }

    /**
     * Checks the batchFile argument, not this batch, so one instance can test entries against any
     * batch.
     */
    public boolean matchesItem(FileEntry fileEntry, BatchFile batchFile) {
        switch (batchFile.getBatchAction()) {
            case COPY_FILES_AND_FOLDERS:
            case MOVE_FILES_AND_FOLDERS:
            case DELETE_FILES_AND_FOLDERS:
            case RENAME_FILES_AND_FOLDERS:
            case RENAME_MUSIC_PLAYLIST:
            case RENAME_PHOTO_PLAYLIST:
                //Batch name-sensitive operations
                return batchFile.getFileUrls().contains(fileEntry.getName()) || batchFile.getFolderUrls().contains(fileEntry.getName());

            case DELETE_MUSIC_ALBUMS:
            case DELETE_PHOTO_ALBUMS:
            case DELETE_VIDEO_ALBUMS:
            case DELETE_DOC_ALBUMS:
                //Batch path-sensitive operations
                String pathEntry = "";
                // The type checks run in this order, so an entry that is both a Category and a
                // FolderEntry uses its category path. addAlbumItem uses the same order, which
                // keeps adding and matching consistent.
                if (fileEntry instanceof Category)
                    pathEntry = ((Category) fileEntry).getCategoryPath();
                else if (fileEntry instanceof Photo)
                    pathEntry = ((Photo) fileEntry).getAlbumPath();
                else if (fileEntry instanceof LinkItem)
                    pathEntry = ((LinkItem) fileEntry).getSourceUrl();
                else if (fileEntry instanceof FolderEntry)
                    pathEntry = ((FolderEntry) fileEntry).getFolderPath();
                // An entry of none of these types keeps an empty path and never matches.
                return !TextUtils.isEmpty(pathEntry) && batchFile.getAlbumUrls().contains(pathEntry);

            case DELETE_MUSIC_PLAYLIST:
            case DELETE_PHOTO_PLAYLIST:
                return batchFile.getPlayListUrls().contains(fileEntry.getName());
            default:
                return false;
        }
    }

    /**
     * For copy batches the return value is addIfFits' "room left" flag, and whether the entry
     * joined is recorded through setAccepted. Every other action adds the entry and returns true,
     * and CREATE_FOLDER returns true without adding anything.
     */
    public boolean canAccept(FileEntry fileModel) {
        switch (batchAction) {
            case COPY_FILES_AND_FOLDERS:
                //Merge only if 1G limit is not crossed
                return addIfFits(fileModel);
            case MOVE_FILES_AND_FOLDERS:
                //Batch name-sensitive operations
                return addFileItem(fileModel);
            case DELETE_FILES_AND_FOLDERS:
            case RENAME_FILES_AND_FOLDERS:
            case RENAME_MUSIC_PLAYLIST:
            case RENAME_PHOTO_PLAYLIST:
                //Batch name-sensitive operations
                return addFileItem(fileModel);
            case DELETE_MUSIC_ALBUMS:
            case DELETE_PHOTO_ALBUMS:
            case DELETE_VIDEO_ALBUMS:
            case DELETE_DOC_ALBUMS:
                //Batch path-sensitive operations
                return addAlbumItem(fileModel);
            case DELETE_MUSIC_PLAYLIST:
            case DELETE_PHOTO_PLAYLIST:
                return addPlayListItem(fileModel);
            default:
                return true;
        }
    }

    /*
     * The overlay and task code call the members above under these names.
     */
    public BatchAction getAction() {
        return getBatchAction();
    }

    /** The drive's id of the running operation: the watcher has it polled once the drive gave it. */
    public CharSequence getTargetName() {
        return getOptId();
    }

    public boolean isWaiting() {
        return isInPending();
    }

    public void setOverlayIcon(OverlayIcon icon) {
        setProgressListener(icon);
    }

    public void setFileOperationMessage(FileOperationMessage message) {
        setCompletionListener(message);
    }

    /**
     * Any state but FINISHED can be cancelled, unless the batch already is.
     */
    public boolean isCancelable() {
        return getState() != TransferControl.TransferState.FINISHED && !isCanceled();
    }

    /**
     * Backed by isResumable, as the transfer holders' isCompleted is by their resumable flag.
     */
    public boolean isCompleted() {
        return isResumable();
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean status) {
        this.accepted = status;
    }

    /**
     * Folders are taken only into an empty batch and add nothing to totalBytes. A file is taken if
     * the running total stays within 1 GiB (1073741824 bytes), and true is returned only when the
     * total stays strictly below that limit. With 600 MiB held, a 400 MiB file is taken and gives
     * true; a 424 MiB file reaches exactly 1 GiB, is taken and gives false; a 500 MiB file is
     * refused. A file over 1 GiB is taken only while totalBytes is 0, which includes a batch
     * holding only a folder, and it also gives false.
     */
    private boolean addIfFits(FileEntry entry) {
        boolean clear = false;
        if (entry instanceof Folder) {
            if (fileUrls.size() == 0 && folderUrls.size() == 0) {
                folderUrls.add(entry.getName());
                setAccepted(true);
            } else
                setAccepted(false);
        } else {
            // Any entry that is not a Folder must be a RemoteFile, or the cast throws. The int
            // limit widens to long for the comparison.
            if (totalBytes + ((RemoteFile) entry).getSizeBytes() <= 1024 * 1024 * 1024) {
                totalBytes += ((RemoteFile) entry).getSizeBytes();
                fileUrls.add(entry.getName());
                setAccepted(true);
                // True means room remains for another file.
                clear = totalBytes < 1024 * 1024 * 1024;
            } else if (totalBytes == 0L && ((RemoteFile) entry).getSizeBytes() > 1024 * 1024 * 1024) {
                totalBytes += ((RemoteFile) entry).getSizeBytes();
                fileUrls.add(entry.getName());
                setAccepted(true);
            } else
                setAccepted(false);

        }
        return clear;
    }

    /**
     * Duplicates are not checked, so the same name added twice appears twice. Renaming a folder
     * also marks the batch as a directory rename.
     */
    private boolean addFileItem(FileEntry entry) {
        if (entry instanceof Folder) {
            if (batchAction == BatchAction.RENAME_FILES_AND_FOLDERS) {
                setDirectoryRename(true);
            }
            folderUrls.add(entry.getName());
        } else
            fileUrls.add(entry.getName());
        return true;
    }

    private boolean addAlbumItem(FileEntry entry) {
        String pathVal = "";
        if (entry instanceof Category)
            pathVal = ((Category) entry).getCategoryPath();
        else if (entry instanceof Photo)
            pathVal = ((Photo) entry).getAlbumPath();
        else if (entry instanceof LinkItem)
            pathVal = ((LinkItem) entry).getSourceUrl();
        else if (entry instanceof FolderEntry)
            pathVal = ((FolderEntry) entry).getFolderPath();
        // An entry of none of the four types adds an empty path, which matchesItem never matches.
        albumUrls.add(pathVal);
        return true;
    }

    private boolean addPlayListItem(FileEntry entry) {
        playListUrls.add(entry.getName());
        return true;
    }

    @Override
    public void save() {
        // Computing the id only once keeps it stable after later item changes, so equals, hashCode
        // and findByUniqueId keep seeing the same id.
        if (uniqueBatchId == -1) {
            uniqueBatchId = computeHash();
        }
        BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
        batchFileStore.addAndBind(this);
    }

    @Override
    public void update() {
        BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
        batchFileStore.update(this);
    }

    @Override
    public void remove() {
        BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
        batchFileStore.removeAndUnBind(this);
    }

    /**
     * Queueing goes through the store, which is looked up fresh on each call, as in save, update
     * and remove.
     */
    @Override
    public void addInQueue() {
        BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
        batchFileStore.addInQueue(this);
    }

    @Override
    public void removeFromQueue() {
        BatchFileStore batchFileStore = ServiceLocator.get(BatchFileStore.class);
        batchFileStore.removeFromQueue(this);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * metadata must be a BatchFile or the cast throws; canMerge here accepts any batch.
     */
    @Override
    public boolean isCompatibleWith(Object metadata) {
        BatchFile other = (BatchFile) metadata;
        return canMerge(other);
    }

    /**
     * Merging delegates to onMerged, so the incoming batch's items are not copied into this one
     * here.
     */
    @Override
    public void mergeWith(Object metadata) {
        BatchFile other = (BatchFile) metadata;
        onMerged(other);
    }

    public void onMerged(BatchFile batchFile) {
        //Placeholder for extended classes to perform on merge operations
    }

    /**
     * FINISHED never resumes, while NOT_STARTED and FAILED do. IN_PROGRESS resumes only while no
     * optId has been set. Because && binds tighter than ||, the optId check applies to IN_PROGRESS
     * alone. Any other state gives false.
     */
    public boolean isResumable() {
        return getState() != TransferControl.TransferState.FINISHED
                && (getState() == TransferControl.TransferState.NOT_STARTED
                || getState() == TransferControl.TransferState.FAILED
                || getState() == TransferControl.TransferState.IN_PROGRESS && TextUtils.isEmpty(getOptId()));
    }

    public boolean canMerge(BatchFile batchFile) {
        return true;
    }

    /**
     * Sums the action code and each list's hash, letting int overflow wrap. Each list hash depends
     * on item order, so the same items in another order can give another id.
     */
    private int computeHash() {
        return batchAction.getCode() + fileUrls.hashCode() + folderUrls.hashCode() + albumUrls.hashCode() + playListUrls.hashCode();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A real count of 0 is recomputed on every call, since 0 also marks the cache as empty.
     * setItemCount can preset the value.
     */
    public long getItemCount() {
        if (cachedItemCount == 0)
            cachedItemCount = countItems();
        return cachedItemCount;
    }

    public void setItemCount(long cachedItemCount) {
        this.cachedItemCount = cachedItemCount;
    }

    /**
     * Two unsaved batches with the same action and server are equal, because both still hold
     * uniqueBatchId -1. serverId must not be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BatchFile file = (BatchFile) o;

        if (uniqueBatchId != file.uniqueBatchId) {
            return false;
        }
        if (batchAction != file.batchAction) {
            return false;
        }
        if (!serverId.equals(file.serverId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal batches hash alike.
        return 31 * (31 * serverId.hashCode() + uniqueBatchId) + batchAction.hashCode();
    }

    @Override
    public String toString() {
        return "BatchFile{" + "serverId='" + serverId + '\'' +
                ", id=" + remoteId + ", uniqueBatchId=" + uniqueBatchId + ", optID=" + optId + ", batchAction=" + batchAction +
                ", destination='" + destination + '\'' + ", playListOwnerId='" + playListOwnerId + '\'' + ", versionNo=" + versionNo +
                ", foldersURLs=" + folderUrls + ", filesURLs=" + fileUrls + ", albumsURLs=" + albumUrls +
                ", playListURLs=" + playListUrls + ", state=" + state + ", totalSize=" + totalBytes + ", isInPending=" + inPending + ", isCanceled=" + canceled +
                ", isDirectoryRename=" + directoryRename + '}';
    }
}
