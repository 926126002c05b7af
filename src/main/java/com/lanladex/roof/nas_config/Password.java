package com.lanladex.roof.nas_config;

/**
 * Password passed unchanged to the native configuration calls.
 */
public class Password
{
}
