/*
 * RoofException subtype whose getErrorCode always returns 1004.
 */
package com.lanladex.roof.welcomexp.exceptions;

import com.lanladex.roof.exception.RoofException;

public class InDHCPErrorException
extends RoofException
{
	@Override
	public int getErrorCode()
	{
		return 1004;
	}
	
}
