/*
 * RoofException subtype whose getErrorCode always returns the fixed code 4010.
 */
package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

public class RootReachedException extends RoofException {

  @Override
  public int getErrorCode() {
    return 4010;
  }

}
