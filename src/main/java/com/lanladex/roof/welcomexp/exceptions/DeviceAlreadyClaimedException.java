/*
 * RoofException subtype with no message that keeps the inherited getErrorCode.
 */
package com.lanladex.roof.welcomexp.exceptions;

import com.lanladex.roof.exception.RoofException;

public class DeviceAlreadyClaimedException
extends RoofException
{

    public DeviceAlreadyClaimedException()
    {
		super();
	}
	
}
