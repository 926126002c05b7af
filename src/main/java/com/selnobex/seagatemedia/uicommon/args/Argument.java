/*
 * Marker type for argument objects; it declares no methods to implement.
 */
package com.selnobex.seagatemedia.uicommon.args;

public interface Argument {
}
