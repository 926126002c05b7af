/*
 * Registration RoofException subtype whose getErrorCode always returns the fixed value 2554.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationHeaderIntegrityCheckFailedException extends
		RoofException {

	@Override
	public int getErrorCode() {
		return 2554;
	}
}
