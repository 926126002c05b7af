package com.lanladex.roof.fileio;

/**
 * One error of a file job, filled in by native code.
 */
public class JobError
{
}
