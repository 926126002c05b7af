package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

@SuppressWarnings("serial")
public class QuotaExceededException extends RoofException
{
    /**
     * Fixed code that every instance of this exception reports, whatever caused it.
     */
    @Override
    public int getErrorCode() { return 4007; }
}
