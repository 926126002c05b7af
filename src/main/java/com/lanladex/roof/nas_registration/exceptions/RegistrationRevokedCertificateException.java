/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2565.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationRevokedCertificateException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2565;
	}
}
