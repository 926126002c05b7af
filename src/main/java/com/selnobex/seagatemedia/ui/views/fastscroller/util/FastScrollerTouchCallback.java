/*
 * Listener that is told when the fast-scroller handle starts or stops being touched.
 */
package com.selnobex.seagatemedia.ui.views.fastscroller.util;

public interface FastScrollerTouchCallback {
    void onHandleTouchStateChanged(boolean isHandleTouched);
}
