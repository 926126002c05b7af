package com.selnobex.seagatemedia.network.jni;

import com.selnobex.seagatemedia.log.AppLogger;
import com.lanladex.roof.pal.RoofThread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * This class is an extension of RoofThread. It can notify the manager when the thread has quit, so
 * the manager can manage the thread.
 */
public abstract class ResponsibleRoofThread extends RoofThread {

    private final ReentrantLock lock = new ReentrantLock();

    private final Condition condition = lock.newCondition();

    private boolean isRegistered;

    private boolean shouldProcess;

    /**
     * Order matters: the native thread is registered before the job runs. After the job, jobEnded
     * may block until process() is called, and only then unregisters.
     */
    @Override
    public void run() {
        super.run();
        safeRegister();
        safeRun();
        jobEnded();
    }

    /**
     * Used by manager to force the thread end.
     */
    public void process() {

        AppLogger.getInstance().logWithDetail(Level.INFO, "ResponsibleRoofThread",
                "process ... " + this.getClass().getName());

        // The flag is set before signaling. A thread that has not yet started waiting sees it on
        // its first check and does not wait.
        shouldProcess = true;
        lock.lock();
        condition.signal();
        lock.unlock();
    }

    /**
     * The job should end when connected to the device.
     */
    public abstract void safeRun();

    /**
     * The job should end when disconnected to the device or the manger forces it.
     */
    protected void jobEnded() {

        boolean isConnected = WanJniDiscovery.getInstance().isConnected();
        jobEnded(isConnected);
    }

    private void jobEnded(boolean isConnected) {

        // When disconnected or already told to process, the thread unregisters at once without
        // waiting.
        if (!shouldProcess && isConnected) {
            // keep the thread
            lock.lock();
            AppLogger.getInstance().logWithDetail(Level.INFO, "ResponsibleRoofThread",
                    "await @ " + this.getClass().getName());

            // The loop rechecks the flag, so spurious wakeups and interrupts do not end the wait;
            // only process() does.
            while (!shouldProcess) {
                try {
                    condition.await();
                } catch (InterruptedException ignored) {
                    // do nothing.
                }
            }
            lock.unlock();
        }
        safeUnregister();
    }

    /**
     * The flag keeps RoofThread.register and unregister paired and each done at most once per run.
     */
    private synchronized void safeRegister() {
        if (!isRegistered) {

            AppLogger.getInstance().logWithDetail(Level.INFO, "ResponsibleRoofThread",
                    "register + " + this.getClass().getName());

            isRegistered = true;
            RoofThread.register();
            RoofThreadManager.getInstance().manageThread(this);
        }
    }

    private synchronized void safeUnregister() {
        if (isRegistered) {

            AppLogger.getInstance().logWithDetail(Level.INFO, "ResponsibleRoofThread",
                    "unregister - " + this.getClass().getName());

            isRegistered = false;
            RoofThread.unregister();
            RoofThreadManager.getInstance().unmanageThread(this);
        }
    }
}
