package com.lanladex.roof.exception;

/**
 * Device attached to operation is not claimed with the user's account anymore
 */
public class DeviceNotClaimedException extends RoofException {

}
