/*
 * RoofException subtype whose getErrorCode always returns the fixed value 2560.
 */
package com.lanladex.roof.nas_registration.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RegistrationTLVErrorException extends RoofException {

	@Override
	public int getErrorCode() {
		return 2560;
	}
}
