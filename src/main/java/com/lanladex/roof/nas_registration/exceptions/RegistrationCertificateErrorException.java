/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2561.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationCertificateErrorException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2561;
	}
}
