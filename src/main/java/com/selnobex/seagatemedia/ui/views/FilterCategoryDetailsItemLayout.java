package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.uicommon.item.Selectable;
import com.selnobex.seagatemedia.util.MediaItem;

/**
 * Row of one value of a filter category (a genre, a year, a camera model...) with a check box
 * that shows whether the value narrows the list.
 */
public class FilterCategoryDetailsItemLayout extends RelativeLayout implements Selectable {
    private MediaItem item;
    private TextView title;
    private CheckBox check;

    public FilterCategoryDetailsItemLayout(Context context) {
        super(context);
    }

    public FilterCategoryDetailsItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.textFilter);
        check = (CheckBox) findViewById(R.id.checkFilter);
    }

    /** Shows the value's name (its id when it has one, as the category row does) and its state. */
    public void setValue(MediaItem item) {
        this.item = item;
        String id = item.getId();
        title.setText(id != null && id.length() > 0 ? id : item.getName());
        check.setChecked(item.isSelected());
    }

    /** Called after the data view toggled the item: the check box follows it. */
    @Override
    public void selectItem() {
        if (item != null) {
            check.setChecked(item.isSelected());
        }
    }
}
