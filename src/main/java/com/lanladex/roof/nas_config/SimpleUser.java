package com.lanladex.roof.nas_config;

/**
 * A user of the simple sharing interface, passed to and from native code.
 */
public class SimpleUser
{
}
