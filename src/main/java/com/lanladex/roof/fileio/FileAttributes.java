package com.lanladex.roof.fileio;

/**
 * Attributes of a file as returned by native code; the Java side only passes it on.
 */
public class FileAttributes
{
}
