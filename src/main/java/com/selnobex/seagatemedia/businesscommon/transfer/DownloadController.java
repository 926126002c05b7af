/*
 * Maps pause, resume, cancel and cancel-all download commands onto the transfer control passed
 * with the command, or onto the inherited mediator. Each piece of work that touches a control
 * starts its own thread. handleOperation therefore returns before the control acts, and two
 * commands sent back to back have no guaranteed order. With a null control, the pause and resume
 * paths do nothing. The cancel path instead falls back to a task built from the download file the
 * command holds.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.businesscommon.DownloadTask;
import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

/**
 * Controller for processing download commands
 */
public class DownloadController extends BaseController
{

    /**
     * Handle download command as needed
     */
    public void handleOperation(TransferCommand cmd, TransferControl control)
    {
        switch (cmd.getCommand()) {
            case PAUSE:
                pauseTask(control);
                break;

            case RESUME:
                resumeTask(control);
                break;

            case CANCEL:
                cancelTask(cmd, control);
                break;

            case CANCEL_ALL:
                cancelAllTasks();
                break;

            // Other command kinds, including auto upload cancellation, are ignored by this
            // controller.
            default:
        }
    }

    /**
     * Pause task
     * @param control Transfer controller
     */
    private void pauseTask(final TransferControl control)
    {
        if (null != control)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    control.resume();
                }
            }).start();
    }

    /**
     * Resume task
     * @param control Transfer controller
     */
    private void resumeTask(final TransferControl control) 
    {
        if (null != control)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    control.cancel();
                }
            }).start();
    }
    
    /**
     * Cancel task
     * @param cmd Transfer command
     * @param control Transfer controller
     */
    private void cancelTask(final TransferCommand cmd, final TransferControl control) 
    {
        if (null != control)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    control.pause();
                    // Dispatch document event
                    EventDispatcher dispatcher = ServiceLocator.get(EventDispatcher.class);
                    // Event 57 is dispatched after the control call and before processing is
                    // switched off. All three steps run in order on the same background thread.
                    dispatcher.dispatch(57);

                    ServiceLocator.get(BusinessManager.class).notificationCenter.setProcessing(false);
                }
            }).start();
        else
        {
            // Without a control, the command's task holder must be a DownloadFile or the cast
            // throws ClassCastException. This branch then runs on the caller's thread, not a new
            // one.
            DownloadFile file = (DownloadFile) cmd.getTaskHolder();
            DownloadTask canceller = new DownloadTask(file);
            canceller.pause();
        }
    }
    
    /**
     * Cancel all transfers
     */
    private void cancelAllTasks() 
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Processing is switched off before the mediator cancels the downloads, and both
                // steps share one background thread.
                ServiceLocator.get(BusinessManager.class).notificationCenter.setProcessing(false);
                mediator.cancelDownloads();
            }
        }).start();
    }
}
