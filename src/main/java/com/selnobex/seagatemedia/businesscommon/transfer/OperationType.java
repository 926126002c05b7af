/*
 * Names five transfer operations: pause, resume, cancel, cancel all and cancel auto uploads.
 */
package com.selnobex.seagatemedia.businesscommon.transfer;

/**
 * File Operation Type
 */
public enum OperationType 
{

    PAUSE,

    RESUME,

    CANCEL,

    CANCEL_ALL,

    CANCEL_AUTO_UPLOADS
}
