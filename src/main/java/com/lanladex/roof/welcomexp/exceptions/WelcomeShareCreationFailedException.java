/*
 * RoofException subtype reporting the fixed error code 1003 from getErrorCode.
 */
package com.lanladex.roof.welcomexp.exceptions;

import com.lanladex.roof.exception.RoofException;

public class WelcomeShareCreationFailedException
extends RoofException
{
	@Override
	public int getErrorCode()
	{
		return 1003;
	}

}
