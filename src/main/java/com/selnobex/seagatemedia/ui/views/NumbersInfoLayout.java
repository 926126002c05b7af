package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows which items of a list are on screen: "first - last of total".
 */
public class NumbersInfoLayout extends TextView {

    public NumbersInfoLayout(Context context) {
        super(context);
    }

    public NumbersInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Positions are 0-based as the list gives them and shown 1-based; an empty list shows nothing.
     */
    public void setTheNumbers(int first, int last, int total) {
        setText(total > 0 ? (first + 1) + " - " + (last + 1) + " / " + total : "");
    }
}
