/*
 * A frame layout whose inflated text child shows a show-more label with a count.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class MomentsFooterLayout  extends FrameLayout {
    private TextView showMore;

    public MomentsFooterLayout(Context context) {
        super(context);
    }

    public MomentsFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentsFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child is looked up only here, so setShowMore works only after inflation and only if
        // the layout has this id.
        showMore = (TextView)findViewById(R.id.show_more);
    }

    public void setShowMore(int moreCount){
        // The count fills the string resource's format placeholder; for example, 18 hidden items
        // passes 18.
        String text = String.format(getResources().getString(R.string.moments_section_header_action_show_more), moreCount);
        showMore.setText(text);
    }
}
