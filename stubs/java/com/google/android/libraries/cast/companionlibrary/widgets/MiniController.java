// Stand-in for the Cast Companion Library's MiniController (not served): a small bar a layout may hold; here a plain LinearLayout that can be hidden.
package com.google.android.libraries.cast.companionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MiniController extends LinearLayout {
    public MiniController(Context context) { super(context); }

    public MiniController(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCurrentVisibility(boolean visible) { setVisibility(visible ? VISIBLE : GONE); }
}
