package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.uicommon.display.NotificationType;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class' purpose is to:
 * <li> Hold state of a group of files which needs to transfer before
 * getting shared.
 * <li> If transferred locally already, that will not be counted
 * <li> A list of {@link FileEntry}s
 * <li> An identifier given by the creating manager
 */
public class TransferBatch implements Serializable
{
    /**
     * Given by TransferBatchManager and used as its map key.
     */
    private int id;
    /**
     * Guards remoteFiles in bindTo, notifyIfReady and removeByOperation.
     */
    private final BatchLock lock = new BatchLock();
    private ArrayList<FileEntry> localFiles = new ArrayList<>();
    private ArrayList<FileEntry> remoteFiles = new ArrayList<>();

    public TransferBatch(int id) {
        this.id = id;
    }

    public void addRemoteFile(FileEntry file) {
        remoteFiles.add(file);
    }

    public void addLocalFile(FileEntry file) {
        localFiles.add(file);
    }

    public boolean hasRemoteFiles() {
        return remoteFiles.size() > 0;
    }

    public ArrayList<FileEntry> getRemoteFiles() {
        return remoteFiles;
    }

    public ArrayList<FileEntry> getAllFiles() {
        // A new list with local files first, then remote ones. Changing it leaves the batch
        // untouched.
        ArrayList<FileEntry> temp = new ArrayList<>();

        temp.ensureCapacity(localFiles.size());
        temp.addAll(localFiles);

        temp.ensureCapacity(remoteFiles.size());
        temp.addAll(remoteFiles);

        return temp;
    }

    /**
     * Will look inside the tasks running in a list, and the remote files in this batch,
     * if a match is found, will take the task's information from that entity and link
     * it to the remote shared files.
     *
     * @param tasks running tasks
     * @return success/fail based on remote count
     */
    public boolean bindTo(List<DownloadFile> tasks) {
        synchronized (lock) {
            if (remoteFiles != null && remoteFiles.size() > 0) {
                List<DownloadFile> left = new ArrayList<>();
                left.addAll(tasks);
                for (FileEntry remote : remoteFiles) {
                    DownloadFile found = null;
                    for (DownloadFile task : left) {
                        // Paths are compared without case, and the first matching task is bound.
                        if (remote.getPath().equalsIgnoreCase(task.getLocalPath()))
                        {
                            found = task;
                            break;
                        }
                    }
                    if (found != null) {
                        remote.setTaskHolder(found);
                    }
                }
            }

            // True whenever remote files remain, whether or not any of them were bound.
            return remoteFiles.size() > 0;
        }
    }

    public void notifyIfReady() {
        synchronized (lock) {
            // all remote files must be available locally
            for (FileEntry file : remoteFiles) {
                // One remote file that is not yet local blocks the notification.
                if (!MediaUtils2.isLocallyAvailable(file)) {
                    return; // not ready to share
                }
            }

            // An empty batch never notifies. With 2 local and 3 available remote files, 5 is
            // reported.
            if (remoteFiles.size() + localFiles.size() > 0) {
                ServiceLocator.get(BusinessManager.class).notificationCenter
                        .updateRemoteShareFilesReady(localFiles.size() + remoteFiles.size(), id);
            }
        }
    }

    public void removeFiles(List<FileEntry> files) {
        // Removes only when every given file is remote. Otherwise nothing happens, not even the
        // notification.
        synchronized (lock) {
            if (remoteFiles.containsAll(files)) {
                remoteFiles.removeAll(files);

                ServiceLocator.get(BusinessManager.class).notificationCenter
                        .postNotification(
                        NotificationType.REMOTE_SHARE_FILES_READY);

                notifyIfReady();
            }
        }
    }

    public void removeByOperation(DownloadFile operation) {
        synchronized (lock) {
            FileEntry foundFile = null;

            for (FileEntry remote : remoteFiles) {
                if (remote.getTaskHolder() != null &&
                        remote.getTaskHolder().getOperationId() == operation.getOperationId())
                {
                    foundFile = remote;
                    break;
                }
            }

            if (foundFile != null) { // delete the remote file
                remoteFiles.remove(foundFile);
            }
        }
        // Runs after the lock is released, and notifyIfReady takes the lock itself.
        notifyIfReady();
    }

    /**
     * Serializable lock object so that the batch itself can be serialized.
     */
    private class BatchLock implements Serializable {
    }
}
