package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.data.request.ApiRequest;

/**
 * Interface for operation that can be transferred
 * and can have a transfer control that allow commands
 * play/pause/stop etc.
 */
public interface TransferControl {
    /**
     * Lifecycle states of a transfer; UploadFile starts in NOT_STARTED.
     */
    enum TransferState {
        NOT_STARTED,
        IN_PROGRESS,
        PAUSED,
        FAILED,
        FINISHED,
    }

    /**
     * Returns the operation.
     */
    ApiRequest<?> getOperation();

    /**
     * Some control commands.
     */
    void start();

    void pause();

    void resume();

    void cancel();
}
