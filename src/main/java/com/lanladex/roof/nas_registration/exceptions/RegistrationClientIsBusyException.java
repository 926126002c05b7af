/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2559.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationClientIsBusyException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2559;
	}
}
