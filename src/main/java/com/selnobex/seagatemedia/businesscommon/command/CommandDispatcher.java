/*
 * Routes transfer commands of the CMD kind to the download, upload-cancel and auto-upload
 * controllers, on a background thread. When a command carries a task holder, the holder's type
 * picks a single controller, and TaskResolver.resolveTask supplies that holder's TransferControl.
 * When there is no holder but the command value is set, the command is broadcast to all three
 * controllers with a null control. Holders of any other type, and command kinds other than CMD,
 * are dropped without action.
 */
package com.selnobex.seagatemedia.businesscommon.command;

import com.selnobex.seagatemedia.businesscommon.DownloadFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.UploadFile;
import com.selnobex.seagatemedia.businesscommon.transfer.AutoUploadController;
import com.selnobex.seagatemedia.businesscommon.transfer.DownloadController;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.businesscommon.transfer.UploadCancelHandler;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

/**
 * <p>
 * Description: Primary command handler for download and upload tasks
 * </p>
 */
public class CommandDispatcher extends TaskResolver {
    /**
     * Download controller instance.
     */
    private DownloadController downloadController;

    /**
     * Upload cancel handler instance.
     */
    private UploadCancelHandler disconnectHandler;

    /**
     * Autoupload controller instance.
     */
    private AutoUploadController autoUploadController;

    /**
     * Constructor.
     *
     * @param downloadController    Download controller instance
     * @param disconnectHandler Upload cancel handler instance
     * @param autoUploadController   Autoupload controller instance
     */
    public CommandDispatcher(DownloadController downloadController,
                             UploadCancelHandler disconnectHandler,
                             AutoUploadController autoUploadController) {
        // The three controllers are stored as given, and dispatch calls them without a null check,
        // so each one must be non-null before the first command arrives.
        this.downloadController = downloadController;
        this.disconnectHandler = disconnectHandler;
        this.autoUploadController = autoUploadController;
    }

    /**
     * Dispatches commands to proper operation handlers.
     *
     * @param cmd Arbitrary TransferCommand instance
     */
    @Override
    public void dispatch(final TransferCommand cmd) {
        // Each call starts its own thread, so dispatch returns at once, and two commands sent back
        // to back may reach the controllers in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskHolder holder;
                TransferControl control;

                switch (cmd.getKind()) {
                    case CMD: {
                        holder = cmd.getTaskHolder();
                        // Broadcast case: without a holder there is no task to look up, so every
                        // controller receives the command with null as its control.
                        if (holder == null) {
                            if (cmd.getCommand() != null) {
                                downloadController.handleOperation(cmd, null);
                                disconnectHandler.handleCommand(cmd, null);
                                autoUploadController.handleOperation(cmd, null);
                            }
                        } else {
                            if (holder instanceof DownloadFile ||
                                    holder instanceof UploadFile) {
                                // resolveTask returns null when no store knows the holder, and
                                // that null is passed to the controller unchanged.
                                control = resolveTask(holder);
                                if (holder instanceof DownloadFile) {
                                    downloadController.handleOperation(cmd, control);
                                } else if (holder instanceof UploadFile) {
                                    // Upload holders split on isQueued: queued uploads go to the
                                    // auto-upload controller and all other uploads go to the
                                    // cancel handler.
                                    if (((UploadFile) holder).isQueued()) {
                                        autoUploadController.handleOperation(cmd, control);
                                    } else {
                                        disconnectHandler.handleCommand(cmd, control);
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }).start();
    }
}
