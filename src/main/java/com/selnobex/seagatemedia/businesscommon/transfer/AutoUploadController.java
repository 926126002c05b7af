/*
 * Routes transfer commands for automatic uploads. Only the cancel-auto-uploads kind is acted on,
 * and all other kinds are ignored. The cancellation runs on a new background thread through the
 * mediator inherited from the base controller, so handleOperation returns at once and the caller
 * gets no signal when cancelling ends.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.document.events.DocumentLists;

/**
 * Controller for processing auto upload commands
 */
public class AutoUploadController extends BaseController {

    /**
     * Handle upload command as needed
     */
    public void handleOperation(TransferCommand cmd, TransferControl control) {
        switch (cmd.getCommand()) {
            case CANCEL_AUTO_UPLOADS:
                // A non-null list narrows the cancel to that list's upload tasks. A null list
                // clears every auto upload.
                DocumentLists<TaskHolder> holder = cmd.getListener();
                if (holder != null) {
                    cancelAutoUploadTasks(holder);
                } else {
                    cancelAllAutoUploads();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancel all uploads
     */
    private void cancelAllAutoUploads() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mediator.clearUploads();
            }
        }).start();
    }

    /**
     * Cancel transfer tasks in list holder
     *
     * @param list List holder with uploads
     */
    private void cancelAutoUploadTasks(final DocumentLists<TaskHolder> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mediator.cancelUploadTasks(list);
            }
        }).start();
    }
}
