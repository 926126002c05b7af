/*
 * RoofException subtype whose getErrorCode always returns 1001.
 */
package com.lanladex.roof.welcomexp.exceptions;

import com.lanladex.roof.exception.RoofException;

public class WelcomeAlreadyDoneException
extends RoofException
{
	@Override
	public int getErrorCode()
	{
		return 1001;
	}

}
