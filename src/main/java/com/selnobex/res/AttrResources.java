package com.selnobex.res;

import com.selnobex.goflexsatellite.R;

/**
 * Styleable arrays of the app's custom views, declared in res/values/attrs_xfer.xml.
 */
public final class AttrResources {

    public static final class Styleable {
        /** Indices: 0 additionalInfo ... 8 switchButton, in the order the attrs sort. */
        public static final int[] CustomButtonSettings = R.styleable.CustomButtonSettings;
        /** Indices: 0 text, 1 text colour, 2 text size. */
        public static final int[] CustomProgressBar = R.styleable.CustomProgressBar;
    }
}
