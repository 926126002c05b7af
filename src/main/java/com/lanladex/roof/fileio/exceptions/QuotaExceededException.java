package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

@SuppressWarnings("serial")
public class QuotaExceededException extends RoofException
{
    /**
     * Fixed code that every instance of this exception reports, whatever caused it; the next one
     * after the package's 4001–4014, so it is not taken for the no-more-handles error (4007).
     */
    @Override
    public int getErrorCode() { return 4015; }
}
