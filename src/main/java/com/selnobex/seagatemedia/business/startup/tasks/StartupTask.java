/*
 * Base for the startup tasks. It holds the BusinessManager, the completed, running and cancelled
 * flags and the current request, and it checks dependencies against other tasks' completed flags.
 * Subclasses supply execute and isRequired and report through TaskCallback.finished. cancel sets
 * cancelled and stops whatever request is held in task.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.data.request.ApiRequest;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.List;
import java.util.logging.Level;

public abstract class StartupTask {
    protected BusinessManager businessManager;
    protected boolean completed;
    protected boolean running;
    protected boolean cancelled;
    protected ApiRequest task;

    /**
     * Must be set through setDependencies before dependenciesCompleted runs, because the loop
     * reads it with no null check. An empty list passes the check.
     */
    private List<StartupTask> dependencies;

    public StartupTask(BusinessManager businessManager) {
        this.businessManager = businessManager;
    }

    public void setDependencies(List<StartupTask> dependencies) {
        this.dependencies = dependencies;
    }

    protected boolean dependenciesCompleted() {
        for (StartupTask startupTask : dependencies) {
            // Reads the field directly, so a dependency counts as done only once its own code has
            // set completed.
            if (!startupTask.completed) {
                return false;
            }
        }
        return true;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * True only for subclasses that override getTimeout with a nonzero value, since the base
     * returns 0.
     */
    public final boolean hasTimeout() {
        return getTimeout() != 0L;
    }

    public void cancel() {
        cancelled = true;
        // task stays null until a subclass's execute stores a request, so cancelling before that
        // only sets the flag and logs.
        if (task != null) {
            task.stop();
        }
        AppLogger.getInstance().log(Level.WARNING, "--------Canceling " + getClass().getSimpleName());
    }

    public long getTimeout() {
        return 0L;
    }

    public abstract void execute(TaskCallback callback);

    public abstract boolean isRequired();

    /**
     * Several subclasses call finished on timeout or error without setting completed, so
     * isCompleted is what separates success from a plain finish.
     */
    public interface TaskCallback {
        void finished(StartupTask task);
    }
}
