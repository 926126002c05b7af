package com.lanladex.roof.remoteaccess;

import com.lanladex.roof.exception.RoofException;

/**
 * Interface for the listener that is informed about errors in the connection
 * to the target device
 */
public interface IConnectionListener
{
    // fired if a connection error occurs
    public void connectionError(RoofException exception);
}
