package com.lanladex.roof.server;

/**
 * Thrown when the native call succeeded but the session has no host address.
 */
public class DeviceClientNoAddressException extends DeviceClientException {
    public DeviceClientNoAddressException() {
        // TODO this should not be an error code, as it does not come from the remote side...
        super(-1);
    }
}
