package com.selnobex.seagatemedia.business.statemachine.tasks;

import android.os.Handler;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Task is the class where central logic for task execution sits.
 *
 */
public abstract class Task {

    /**
     * Static and shared by all tasks. It is keyed by task, so each task keeps only its latest
     * runnable, which is what cancelAll removes.
     */
    private static final HashMap<Task, Runnable> scheduled = new HashMap<Task, Runnable>();

    protected BusinessManager app;
    private Handler handler;

    /**
     * Create task instance to BusinessManager instance.
     *
     * @param app BusinessManager instance
     */
    public Task(BusinessManager app) {
        this.app = app;
    }

    /**
     * Schedule task to execute in the future. Runnable instances are
     * kept in the HashMap. This way cancelAll method can use them
     * to cancel all these Runnables.
     */
    public void schedule() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (scheduled) {
                    if (scheduled.get(Task.this) == this) {
                        scheduled.remove(Task.this);
                    }
                }
                // Scheduled runs call execute directly and skip canRun().
                execute(null);
            }
        };

        synchronized (scheduled) {
            scheduled.put(this, runnable);
        }

        // A new main-looper Handler is made per call, so the scheduled execute runs on the main
        // thread. The field always matches the latest runnable.
        handler = new Handler(app.getContext().getMainLooper());
        handler.postDelayed(runnable, getDelay());
    }

    /**
     * Method used to cancel all Runnables which might be scheduled
     * with this Task.
     */
    public static void cancelAll() {
        synchronized (scheduled) {
            for (Map.Entry<Task, Runnable> entry : scheduled.entrySet()) {
                // Removes the pending run and cancels the task while holding the map lock.
                entry.getKey().handler.removeCallbacks(entry.getValue());
                entry.getKey().cancel();
            }
            scheduled.clear();
        }
    }

    /**
     * Execute particular task and check if it can be run. If this method is not
     * invoked then Task is not executed.
     *
     * @param task  Task instance
     */
    public static void executeTask(Task task) {
        // canRun() gates only this entry point.
        if (task.canRun()) {

            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.WARNING, "Starting execution for: "
                        + task.getClass().getSimpleName());
            }

            task.execute(null);
        }
    }

    /**
     * Return delay for scheduled task execution.
     *
     * @return delay on millis
     */
    public long getDelay() {
        return 0;
    }

    /**
     * Method where all the action should be implemented.
     *
     * @param callback TaskCallback instance, may be null.
     */
    public abstract void execute(TaskCallback callback);

    /**
     * Cancel the task if it is still in progress.
     */
    public abstract void cancel();

    /**
     * Check if particular Task can be ran in current configuration.
     *
     * @return true if task can be ran, false otherwise.
     */
    public abstract boolean canRun();

    /**
     * TaskCallback is marker interface for the argument of 'execute'.
     *
     */
    public static interface TaskCallback {
    }
}
