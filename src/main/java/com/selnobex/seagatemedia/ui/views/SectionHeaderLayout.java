/*
 * Section header row that finds its info and action text views at inflate and hands them out
 * through getters, so callers set their text directly.
 */
package com.selnobex.seagatemedia.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class SectionHeaderLayout extends RelativeLayout {

    private TextView headerAction;
    private TextView headerInfo;

    public SectionHeaderLayout(Context context) {
        super(context);
    }

    public SectionHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from API 21, so this constructor must only
     * be called on that level or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SectionHeaderLayout(Context context, AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups also run in edit mode. Both getters return null until inflation has
        // finished.
        headerInfo = (TextView) findViewById(R.id.headerInfo);
        headerAction = (TextView) findViewById(R.id.headerAction);
    }

    public TextView getHeaderInfo() {
        return headerInfo;
    }

    public TextView getHeaderAction() {
        return headerAction;
    }
}
