package com.lanladex.roof.nas_network;

/**
 * A network interface of the drive as listed by native code.
 */
public class NetworkInterface
{
}
