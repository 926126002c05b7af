package com.selnobex.seagatemedia.uicommon.args;

import java.io.Serializable;

/**
 * Argument holders that can be serialized and carry a string cache argument. Each implementation
 * keeps that value in its own private field; the kinds of arguments are nested in ContentArguments.
 */
public interface CacheableArguments extends Serializable {

    String getStringCacheArgument();

    void setStringCacheArgument(String stringCacheArgument);
}
