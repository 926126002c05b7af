package com.lanladex.roof.fileio;

/**
 * Result of a write call, filled in by native code.
 */
public class WriteStatus
{
}
