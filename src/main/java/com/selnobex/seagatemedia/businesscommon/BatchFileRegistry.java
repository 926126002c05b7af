/*
 * Keeps the in-memory list of batches that are currently running and starts a progress poll for
 * each one it takes in. add accepts a batch only if it is non-null, in state IN_PROGRESS and not
 * already listed under its uniqueBatchId. Lookups by optId or unique id return the first match.
 * Every public method locks the registry, and list access also locks the list itself.
 */
package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.statemachine.tasks.ProgressPollTask;
import com.selnobex.seagatemedia.business.statemachine.tasks.Task;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TypedFilter;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

public class BatchFileRegistry {

    private List<BatchFile> batchFiles = new ArrayList<>();

    public synchronized void add(BatchFile batchFile) {
        // A second batch with the same uniqueBatchId is ignored, so add starts at most one poll
        // per listed id.
        if (null != batchFile && null == findByUniqueId(batchFile.getUniqueBatchId())) {
            if (batchFile.getState() == TransferControl.TransferState.IN_PROGRESS) {
                synchronized (batchFiles) {
                    batchFiles.add(batchFile);
                }

                // Start calculating progress
                execute(batchFile);
            }
        }
    }

    /**
     * Can be called on its own to start polling without listing the batch.
     */
    public synchronized void execute(BatchFile batchFile) {
        BusinessManager bm = ServiceLocator.get(BusinessManager.class);

        Task task = new ProgressPollTask(batchFile, bm);
        Task.executeTask(task);
    }

    public synchronized boolean hasBatches() {
        synchronized (batchFiles) {
            return batchFiles.size() > 0;
        }
    }


    /**
     * Runs on a new thread so the caller is not held while all tasks are cancelled. The list is
     * emptied only after cancelAll returns.
     */
    public synchronized void clearInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Task.cancelAll();

                clear();
            }
        }).start();
    }

    public synchronized void remove(BatchFile batchFile) {
        BatchFile existingFile = findByUniqueId(batchFile.getUniqueBatchId());
        if (null != existingFile) {
            synchronized (batchFiles) {
                // The lookup is by uniqueBatchId, but removal uses BatchFile.equals, which also
                // compares action and serverId.
                batchFiles.remove(batchFile);
            }
        }
    }

    public synchronized void clear() {
        synchronized (batchFiles) {
            batchFiles.clear();
        }
    }

    public synchronized BatchFile findByOptId(String optId) {
        return find(new BatchFileStore.OptIdFilter(optId));
    }

    public synchronized BatchFile findByUniqueId(int uniqueId) {
        return find(new BatchFileStore.BatchUniqueIdFilter(uniqueId));
    }

    private synchronized BatchFile find(TypedFilter<BatchFile> fileFilter) {
        BatchFile batchFile = null;
        synchronized (batchFiles) {
            List<BatchFile> batchQueue = batchFiles;

            for (int i = 0; batchFile == null && i < batchQueue.size(); i++) {
                if (fileFilter.accept(batchQueue.get(i))) {
                    batchFile = batchQueue.get(i);
                }
            }
        }
        return batchFile;
    }
}
