package com.lanladex.roof.usercredentials;

/**
 * An invitation as listed by native code.
 */
public class Invitation
{
}
