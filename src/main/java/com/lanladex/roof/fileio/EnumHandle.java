package com.lanladex.roof.fileio;

/**
 * Opaque handle of a directory enumeration, created and read by native code only.
 */
public class EnumHandle
{
}
