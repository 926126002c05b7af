// Stand-in for ExoPlayer 2 ui.PlayerControlView (exoplayer-ui is not served), with its VisibilityListener.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {
    public PlayerControlView(Context context) { super(context); }

    public PlayerControlView(Context context, AttributeSet attrs) { super(context, attrs); }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
