/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2551.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationConnectionErrorException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2551;
	}
}
