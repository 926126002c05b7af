package com.selnobex.seagatemedia.businesscommon.command;

import com.selnobex.seagatemedia.businesscommon.transfer.AutoUploadController;
import com.selnobex.seagatemedia.businesscommon.transfer.DownloadController;
import com.selnobex.seagatemedia.businesscommon.transfer.TaskCanceller;
import com.selnobex.seagatemedia.businesscommon.transfer.TaskDispatcher;
import com.selnobex.seagatemedia.businesscommon.transfer.TransferCommand;
import com.selnobex.seagatemedia.businesscommon.transfer.UiOperationReceiver;
import com.selnobex.seagatemedia.businesscommon.transfer.UploadCancelHandler;
import com.selnobex.seagatemedia.businesscommon.store.TaskHolder;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.document.events.EventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Description: Command manager class.
 * </p>
 */
public class CommandManager {
    /**
     * Identifiers of currently running transfers.
     */
    protected List<String> operationIds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Local service instance.
     */
    protected EventDispatcher service = ServiceLocator.get(EventDispatcher.class);

    /**
     * Handles task statuses.
     */
    protected TaskDispatcher statusNotifier = new TaskDispatcher(service);

    /**
     * Primary operation handler instance.
     */
    private UiOperationReceiver watcher = new UiOperationReceiver(this);

    /**
     * Primary command listener instance.
     */
    private CommandListener primaryHandler = new CommandDispatcher(new DownloadController(), new UploadCancelHandler()
            , new AutoUploadController());

    /**
     * Secondary command listener instance.
     */
    private CommandListener secondaryHandler = new DefaultCommandHandler(new TaskCanceller());

    /**
     * It initializes the subscription for watching the task.
     */
    public CommandManager() {
        // 93 is the base event id. Each task is also registered at its operation id plus 93.
        service.register(93, watcher.getHandler());
    }

    /**
     * Gets task dispatcher.
     *
     * @return TaskDispatcher
     */
    public TaskDispatcher getStatusNotifier() {
        return statusNotifier;
    }

    /**
     * Shutdown current task status notifier.
     */
    public void shutdown() {
        // Clears and cancels the notifier's tasks only. operationIds and the event registrations
        // are left untouched.
        if (statusNotifier != null) {
            statusNotifier.clearTasks();
            statusNotifier.cancelAll();
        }
    }

    /**
     * Adds new task and subscribe for task watching..
     *
     * @param task Task to be handled
     */
    public synchronized void addTask(TaskHolder task) {
        // Ids are kept as decimal strings. The check and the add share the list's lock, so one id
        // is never registered twice.
        synchronized (operationIds) {
            if (task != null && !operationIds.contains(String.valueOf(task.getOperationId()))) {
                operationIds.add(String.valueOf(task.getOperationId()));
                statusNotifier.addTask(task);
                // This must match the unregister key used in removeTask and clearTasks.
                service.register(task.getOperationId() + 93,
                        watcher.getHandler());
            }
        }
    }

    /**
     * Removes the specific task and unsubscribe from task watching.
     *
     * @param task Specific task
     */
    public synchronized void removeTask(TaskHolder task) {
        synchronized (operationIds) {
            // Null or untracked tasks skip the unregister step.
            if (task != null && operationIds.contains(String.valueOf(task.getOperationId
                    ()))) {
                operationIds.remove(String.valueOf(task.getOperationId()));
                service.unregister(task.getOperationId() + 93, watcher.getHandler());
            }
        }

        // This runs outside the list lock and even when the id was not tracked.
        if (task != null) {
            statusNotifier.cancelTaskById(task.getOperationId());
        }
    }

    /**
     * Clears all running tasks.
     */
    public synchronized void clearTasks() {
        synchronized (operationIds) {
            // Iterating a synchronizedList needs this explicit lock, or a concurrent add can throw
            // ConcurrentModificationException.
            for (String operationId : operationIds) {
                // This relies on every stored id being a decimal int string, as addTask writes it.
                service.unregister(Integer.parseInt(operationId) + 93, watcher
                        .getHandler());
            }
            operationIds.clear();

            statusNotifier.clearAll();
        }
    }

    /**
     * Refreshes the task status notifier.
     */
    public synchronized void refresh() {
        statusNotifier.refresh();
    }

    /**
     * Gets running operation IDs.
     *
     * @return List
     */
    public synchronized List<String> getOperationIds() {
        // Returns the live list, not a copy. Callers that iterate it must synchronize on it.
        return operationIds;
    }

    /**
     * Dispatches incoming TransferCommand operation to all registered handlers.
     *
     * @param cmd TransferCommand command
     */
    public void dispatchCommand(TransferCommand cmd) {
        // Both handlers get every command. Each starts its own thread, so this returns at once and
        // their work may interleave.
        primaryHandler.dispatch(cmd);
        secondaryHandler.dispatch(cmd);
    }

}
