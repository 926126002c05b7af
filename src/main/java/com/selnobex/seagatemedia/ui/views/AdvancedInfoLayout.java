/*
 * Displays one name/value property row. onFinishInflate looks up the two child text views, and
 * setValue fills them, so setValue only works after inflation has finished.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class AdvancedInfoLayout extends RelativeLayout {

    TextView mPropertyName;

    TextView mPropertyValue;

    public AdvancedInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdvancedInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedInfoLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mPropertyName = (TextView) findViewById(R.id.propertyName);
        mPropertyValue = (TextView) findViewById(R.id.popertyValue);
    }

    /**
     * Both fields are null until onFinishInflate has found the children with those ids.
     */
    public void setValue(String propertyName, String propertyValue) {
        mPropertyName.setText(propertyName);
        mPropertyValue.setText(propertyValue);
    }
}
