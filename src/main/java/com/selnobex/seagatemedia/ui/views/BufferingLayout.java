/*
 * Shows buffering progress as a bar, a percentage and a formatted total size, inflated from its
 * own layout. setDldProgress posts its work to the view's message queue, so it can be called off
 * the UI thread. The view is also made visible on every call.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.util.MediaUtils2;

public class BufferingLayout extends LinearLayout {

    private CustomProgressBar dldProgress;

    private TextView percentage;

    private TextView length;

    public BufferingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public BufferingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BufferingLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        if (!this.isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.buffering_layout,
                    this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dldProgress = (CustomProgressBar) findViewById(R.id.dldProgress);
        percentage = (TextView) findViewById(R.id.percentage);
        length = (TextView) findViewById(R.id.totalLength);
    }

    public void setDldProgress(final long totalDownloaded,
            final long totalLength) {
        post(new Runnable() {
            @Override
            public void run() {
                BufferingLayout.this.setVisibility(View.VISIBLE);
                // dldProgress is null when the layout was not inflated, as in edit mode. This one
                // check also covers the other two text views.
                if (dldProgress != null) {
                    // Multiplying by 100 before dividing keeps the integer division from
                    // truncating to zero. For example, 512 of 2048 gives 51200/2048 = 25. A total
                    // length of 0 shows 0 instead of dividing by zero.
                    dldProgress
                            .setProgress(totalLength != 0 ? (int) (totalDownloaded * 100 / totalLength)
                                    : 0);
                    percentage
                            .setText(totalLength != 0 ? (int) (totalDownloaded * 100 / totalLength)
                                    + "%" : 0 + "%");
                    length.setText(MediaUtils2.formatFileSize(totalLength));
                }
            }
        });
    }
}
