package com.lanladex.roof.exception;

/**
 * Device attached to share is currently not reachable
 */
public class DeviceOfflineException extends RoofException {

}
