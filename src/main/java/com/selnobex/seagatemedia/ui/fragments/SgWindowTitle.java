package com.selnobex.seagatemedia.ui.fragments;

/**
 * Provides a way to set window title for a particular fragment.
 */

public interface SgWindowTitle {
    /**
     * Called to get the window title this fragment wants shown.
     */
    int getTitle();
}
