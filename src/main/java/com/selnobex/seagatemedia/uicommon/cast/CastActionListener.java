/*
 * Declares one accessor through which an implementer hands out its CastRouteActionProvider.
 */
package com.selnobex.seagatemedia.uicommon.cast;

public interface CastActionListener {

	CastRouteActionProvider getMediaRouteProvider();

}
