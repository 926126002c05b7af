/*
 * Picks an orientation once, at construction, from the physical screen size rather than from the
 * device's current rotation.
 */
package com.selnobex.seagatemedia.uicommon;

import com.selnobex.seagatemedia.util.MediaUtils2;

/**
 * Model to identify display orientation
 */
public class DisplayOrientation {
    private Orientation orientation;
    private double screenInches;

    public DisplayOrientation() {
        screenInches = MediaUtils2.getScreenSizeInches();
        // A 7.0 inch screen gets LANDSCAPE; 6.0 or less, e.g. 5.5, gets PORTRAIT.
        orientation = (screenInches > 6.0) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }
}
