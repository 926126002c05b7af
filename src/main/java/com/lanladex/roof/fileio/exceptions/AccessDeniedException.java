package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

/**
 * Reported with error code 4003, unique among the file I/O exceptions.
 */
public class AccessDeniedException extends RoofException {

  @Override
  public int getErrorCode() {
    // Codes in this package run 4001 to 4015 with no repeats.
    return 4003;
  }
}
