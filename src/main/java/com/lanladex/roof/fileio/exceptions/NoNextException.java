/*
 * RoofException subtype whose getErrorCode always returns the fixed code 4004.
 */
package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

public class NoNextException extends RoofException {

  @Override
  public int getErrorCode() {
    return 4004;
  }

}
