/*
 * Forwards CMD-kind transfer commands to a TaskCanceller on a background thread, and handles only
 * batch tasks or commands without a holder. A BatchFile holder first has its TransferControl
 * looked up through TaskResolver.resolveTask, and then both go to handleTask. A command with no
 * holder but a non-null command value goes to handleTask with a null control.
 */
package com.selnobex.seagatemedia.businesscommon.command;

import com.selnobex.seagatemedia.businesscommon.BatchFile;
import com.selnobex.seagatemedia.businesscommon.TransferControl;
import com.selnobex.seagatemedia.businesscommon.transfer.TaskCanceller;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;

/**
 * <p>
 * Description: Default command handler that passes batch task commands to the task canceller.
 * </p>
 */
public class DefaultCommandHandler extends TaskResolver {
    /**
     * Canceller instance to perform task cancellation.
     */
    private TaskCanceller handler;

    /**
     * Constructor.
     *
     * @param handler Task canceller
     */
    public DefaultCommandHandler(TaskCanceller handler) {
        this.handler = handler;
    }

    /**
     * Dispatches command.
     *
     * @param cmd Arbitrary TransferCommand instance
     */
    @Override
    public void dispatch(final TransferCommand cmd) {
        // A new thread per command means the caller does not wait, and it gives no ordering
        // between successive commands.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskHolder holder;
                TransferControl control;
                switch (cmd.getKind()) {
                    case CMD: {
                        holder = cmd.getTaskHolder();
                        if (holder == null) {
                            if (cmd.getCommand() != null) {
                                handler.handleTask(cmd, null);
                            }
                        } else {
                            // Download and upload holders fall through here without action,
                            // because CommandManager sends the same command to CommandDispatcher,
                            // which handles those types.
                            if (holder instanceof BatchFile) {
                                control = resolveTask(holder);
                                handler.handleTask(cmd, control);
                            }
                        }
                        break;
                    }
                }
            }
        }).start();
    }


}
