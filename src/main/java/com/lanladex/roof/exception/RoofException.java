package com.lanladex.roof.exception;

/**
 * Basic exception type for all errors coming from the PAL
 */
public class RoofException extends Exception {

	public RoofException() {
		super();
	}

	public RoofException(String detailMessage) {
		super(detailMessage);
	}

	public RoofException(Throwable throwable) {
		super(throwable);
	}

	public int getErrorCode() {
		// Returns 0 for any subclass that does not override this. createFromCode sends 0 to its
		// default case.
		return 0;
	}

}
