package com.selnobex.seagatemedia.uicommon.display;

/**
 * Holds a single constant, so the type has exactly one instance.
 */
public enum MobileDataAccess
{
    /** The mobile data permission key. */
    MobileDataPermission;
}
