package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.uicommon.model.FileEntry;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.util.HashMap;
import java.util.List;

/**
 * This class serves the purpose of saving general information related to group tasks of files such
 * as used by sharing, after transferring them locally they can be shared using {@link TransferBatch}
 */
public class TransferBatchManager {
    private final Object lock = new Object();
    private HashMap<Integer, TransferBatch> batches = new HashMap<>();
    private int nextId = 0;

    /**
     * Loads the saved batches, tries to link them to the given tasks and saves the result.
     *
     * @param currentKey key the batches are saved under
     * @param runningTasks tasks to link to the batches' remote files
     */
    public void loadBatches(String currentKey, List<DownloadFile> runningTasks)
    {
        synchronized (lock) {
            HashMap<Integer, TransferBatch> saved =
                    ServiceLocator.get(AppPreferences.class)
                            .loadOutgoingRemoteShareSessions(currentKey);

            // Saved batches replace the ones in memory only when the saved map is not empty.
            if (saved != null && saved.size() > 0 ) {
                batches.clear();
                batches.putAll(saved);
            }

            if (batches != null && batches.size() > 0)
            {
                // go through batches and do a best effort to link tasks to files if needed
                for (int key : batches.keySet()) {
                    boolean valid = batches.get(key).bindTo(runningTasks);
                    // Batches without remote files are dropped only from the saved copy here, and
                    // are reconciled below.
                    if (saved != null && !valid) {
                        saved.remove(key); // remove not matching batch
                    }
                }
            }

            // make sure that the saved/current versions are consistent
            if (batches != null && saved != null && batches.size() != saved.size()) {
                batches.clear();
                batches.putAll(saved);
            }

            ServiceLocator.get(AppPreferences.class)
                    .saveOutgoingRemoteShareSessions(currentKey, batches);
        }
    }

    public synchronized int createBatch(List<FileEntry> files) {
        synchronized (lock) {
            // Pre-increment makes the first id 1.
            TransferBatch batch = new TransferBatch(++nextId);
            for (FileEntry file : files) {
                // Files that are local by path or already available locally are never waited on.
                if (file.isLocalPath()) {
                    batch.addLocalFile(file);
                } else {
                    if (MediaUtils2.isLocallyAvailable(file)) {
                        batch.addLocalFile(file);
                    } else {
                        batch.addRemoteFile(file);
                    }
                }
            }
            batches.put(nextId, batch);
            saveBatches();
        }
        return nextId;
    }

    public TransferBatch getBatch(int id) {
        synchronized (lock) {
            // Gives null for an unknown id.
            return batches.containsKey(id) ? batches.get(id) : null;
        }
    }

    public synchronized void removeBatch(int id) {
        synchronized (lock) {
            // Saves only when something was actually removed.
            if (batches.containsKey(id)) {
                batches.remove(id);
                saveBatches();
            }
        }
    }

    private void saveBatches() {
        // Saves under the current media key, while loadBatches uses the key it is given.
        String key = ServiceLocator.get(BusinessManager.class).appState.getCurrentKey();
        ServiceLocator.get(AppPreferences.class)
                .saveOutgoingRemoteShareSessions(key, batches);
    }
}
