package com.lanladex.roof.nas_config;

/**
 * A share of the drive, created and filled in by native code.
 */
public class Share
{
}
