package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

/**
 * Reported with error code 4014, the highest code in this package.
 */
public class TransfertHttpDisabledException extends RoofException {

  @Override
  public int getErrorCode() {
    return 4014;
  }

}
