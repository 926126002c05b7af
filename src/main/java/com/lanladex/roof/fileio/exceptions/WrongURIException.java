/*
 * RoofException subtype whose getErrorCode always returns the fixed code 4011.
 */
package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

public class WrongURIException extends RoofException {

  @Override
  public int getErrorCode() {
    return 4011;
  }

}
