package com.lanladex.roof.fileio;

/**
 * Extended file attributes as returned by native code; the Java side only passes it on.
 */
public class FileAttributes2
{
}
