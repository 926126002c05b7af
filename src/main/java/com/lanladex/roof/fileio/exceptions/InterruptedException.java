/*
 * Every instance reports the fixed code 5004; importing it hides java.lang.InterruptedException in
 * that file.
 */
package com.lanladex.roof.fileio.exceptions;

import com.lanladex.roof.exception.RoofException;

@SuppressWarnings("serial")
public class InterruptedException extends RoofException
{
    @Override
    public int getErrorCode() { return 5004; }
}
