/*
 * RoofException subtype reporting the fixed error code 1002 from getErrorCode.
 */
package com.lanladex.roof.welcomexp.exceptions;

import com.lanladex.roof.exception.RoofException;

public class WelcomeUserCreationFailedException
extends RoofException
{
	@Override
	public int getErrorCode()
	{
		return 1002;
	}

}
