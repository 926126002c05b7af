package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.FileOperation;
import com.selnobex.seagatemedia.businesscommon.TransferControl;

public class TaskCanceller extends BaseController {

    public void handleTask(TransferCommand command, TransferControl opHolder) {
        switch (command.getCommand()) {
            case CANCEL:
                cancelSingle(command, opHolder);
                break;

            case CANCEL_ALL:
                // Runs mediator.cancelAll on a new thread so the caller is not blocked while every
                // task stops.
                wakeUp();
                break;

            default:
                break;
        }
    }

    /**
     * Cancels file transfer. Also it will cancel batch file operation of the command's task
     * holder, in case control is not provided.
     * 
     * @param command
     *            file operation command
     * @param control
     *            transfer control instance to cancel
     */
    private void cancelSingle(TransferCommand command, final TransferControl control) {
        if (control != null) {
            // control must be a FileOperation, or the cast throws. The pause runs on its own
            // thread, and only when queueItem reports completed.
            if (((FileOperation) control).queueItem.isCompleted()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        control.pause();
                    }
                }).start();
            }
        } else {
            // With no control, the command's task holder must be a BatchFile; the pause then runs
            // on the calling thread.
            new FileOperation((BatchFile) command.getTaskHolder()).pause();
        }
    }

    private void wakeUp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mediator.cancelBatches();
            }
        }).start();
    }

}
