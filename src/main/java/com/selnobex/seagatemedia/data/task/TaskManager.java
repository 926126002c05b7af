package com.selnobex.seagatemedia.data.task;

/**
 * Stops every network task, queued or running, when the connection to the drive is reset.
 */
public final class TaskManager {

    private TaskManager() {
    }

    public static void cancelAll() {
        CacheManager.cancelAll();
    }
}
