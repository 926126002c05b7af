/*
 * Base class for command listeners that turns a task holder into its live TransferControl. It does
 * this by asking the download, upload or batch store obtained from ServiceLocator. Subclasses call
 * resolveTask from their own dispatch threads, and the method is synchronized on the listener, so
 * lookups through one listener run one at a time.
 */
package com.selnobex.seagatemedia.businesscommon.command;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.store.BatchFileStore;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.businesscommon.store.UploadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;

/**
 * <p>
 * Description: Base command listener that resolves the transfer control of a task holder.
 * </p>
 */
public abstract class TaskResolver implements CommandListener {

    /**
     * Finds and resolves task.
     *
     * @param holder Task holder
     * @return TransferControl, or null if none is found
     */
    protected synchronized TransferControl resolveTask(TaskHolder holder) {
        TransferControl control = null;
        if (holder instanceof DownloadFile) {
            DownloadFileStore store = ServiceLocator.get(DownloadFileStore.class);
            control = store.getTask((DownloadFile) holder);
        }
        // Each later store is asked only while control is still null, so a holder that matches
        // several types takes the control from the first store that returns one; a holder of none
        // of the three types gives null.
        if (control == null && holder instanceof UploadFile) {
            UploadFileStore store = ServiceLocator.get(UploadFileStore.class);
            control = store.getTask((UploadFile) holder);
        }
        if (control == null && holder instanceof BatchFile) {
            BatchFileStore store = ServiceLocator.get(BatchFileStore.class);
            control = store.getTask((BatchFile) holder);
        }
        return control;
    }

}
