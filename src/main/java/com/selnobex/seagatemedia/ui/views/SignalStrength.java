/*
 * Shows a Wi-Fi signal level as this ImageView's background. A strength of 0 hides the view with
 * GONE. Levels 2, 3 and 4 pick their own drawable, and any other nonzero value, including 1,
 * negatives or values above 4, falls back to wifi_1.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selnobex.goflexsatellite.R;

public class SignalStrength extends ImageView {

    public SignalStrength(Context context) {
        super(context);
    }

    public SignalStrength(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignalStrength(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSignalStrength(int strength) {
        if (strength == 0) {
            setVisibility(View.GONE);
            return;
        } else {
            setVisibility(View.VISIBLE);
        }
        // The default covers every nonzero level not matched below, so unexpected values still
        // show an icon.
        int image = R.drawable.wifi_1;
        if (strength == 2) {
            image = R.drawable.wifi_2;
        } else if (strength == 3) {
            image = R.drawable.wifi_3;
        } else if (strength == 4) {
            image = R.drawable.wifi_4;
        }
        setBackgroundResource(image);
    }
}
