package com.selnobex.seagatemedia.business.service.webapi.dto;

/**
 * This interface provides access to the method to check if a API version is
 * supported.
 */
public interface IWebApiVersions {

    /**
     * Check if a API version is supported by Web API.
     *
     * @param version the API version to be checked
     * @return true if the API version is supported; false otherwise
     */
    boolean isVersionSupported(float version);
}
