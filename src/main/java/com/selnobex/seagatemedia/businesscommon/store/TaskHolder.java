package com.selnobex.seagatemedia.businesscommon.store;

import com.selnobex.seagatemedia.businesscommon.TransferControl;

import java.io.Serializable;

/**
 * Interface for tasks
 */
public interface TaskHolder extends Serializable {

    /**
     * Add task to queue
     */
    void addInQueue();

    /**
     * Remove task from queue
     */
    void removeFromQueue();

    /**
     * Implementations are Serializable through this interface, so their fields must be
     * serializable too.
     */
    void remove();

    void save();

    void update();

    int getOperationId();

    /**
     * Get state of task
     * @return task state
     */
    TransferControl.TransferState getState();

    /**
     * Get server ID
     * @return server ID
     */
    String getServerId();
}
