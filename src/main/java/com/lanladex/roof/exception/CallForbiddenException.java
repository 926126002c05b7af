/*
 * Exception type whose every instance reports the fixed error code 101.
 */
package com.lanladex.roof.exception;

@SuppressWarnings("serial")
public class CallForbiddenException extends RoofException
{
    @Override
    public int getErrorCode() { return 101; }
}
