package com.selnobex.seagatemedia.business.service.webapi.dto;

/**
 * This interface provides access to the backup status properties.
 */
public interface IBackupStatusResponse {

    /**
     * Specifies whether the retrieved Web API response has a Success state.
     *
     * @return true if the response completed successfully; false otherwise
     */
    boolean completedSuccessfully();
}
