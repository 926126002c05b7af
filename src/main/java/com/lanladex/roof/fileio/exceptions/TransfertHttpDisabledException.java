package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

/**
 * Reported with error code 4014; only the quota error (4015) comes after it.
 */
public class TransfertHttpDisabledException extends RoofException {

  @Override
  public int getErrorCode() {
    return 4014;
  }

}
