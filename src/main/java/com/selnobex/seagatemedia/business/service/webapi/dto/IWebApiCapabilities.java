package com.selnobex.seagatemedia.business.service.webapi.dto;

/**
 * This interface provides access to the method to check if a capability is
 * supported by Web API.
 */
public interface IWebApiCapabilities {

    /**
     * Check if a capability is supported.
     *
     * @param capability the capability need to check
     * @return true if the capability is supported; false otherwise
     */
    boolean isCapabilitySupported(String capability);
}
