/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2566.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationExpiredCertificateException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2566;
	}
}
