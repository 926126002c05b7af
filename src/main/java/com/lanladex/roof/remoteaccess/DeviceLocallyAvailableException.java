package com.lanladex.roof.remoteaccess;

import com.lanladex.roof.exception.RoofException;

/**
 * This exception occurs when trying to access a target device in remote mode
 * that is available in the local network
 */
public class DeviceLocallyAvailableException extends RoofException {
}
