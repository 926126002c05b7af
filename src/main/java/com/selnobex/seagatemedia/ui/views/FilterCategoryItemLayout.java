/*
 * A row view that shows a media group's name and a summary of its selected items. onFinishInflate
 * caches the child views once inflation ends, and setValue then fills them, so setValue must only
 * be called after inflation.
 */
package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.MediaItem;

import java.util.List;

public class FilterCategoryItemLayout extends RelativeLayout{
    private MediaGroup filterCategory;
    private TextView title;
    private TextView filters;
    private ImageView imageView;

    public FilterCategoryItemLayout(Context context) {
        super(context);
    }

    public FilterCategoryItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterCategoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FilterCategoryItemLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the lookups are skipped, so the view fields stay null there.
        if (!isInEditMode()) {
            title = (TextView) findViewById(R.id.textFilter);
            filters = (TextView) findViewById(R.id.textActiveFilters);
            imageView = (ImageView) findViewById(R.id.imageIndicator);
        }
    }

    public void setValue(MediaGroup filterCategory) {
        this.filterCategory = filterCategory;
        title.setText(this.filterCategory.getName());
        List<MediaItem> filter = filterCategory.getSelectedItems();
        int size = filter.size();
        // The first item's id is shown in place of its name when it has one
        boolean isIdentifier = size > 0 && !TextUtils.isEmpty(filter.get(0).getId());
        String text = size > 0 ? filter.get(0).getName() : "";
        text = isIdentifier ? filter.get(0).getId() : text;

        if (!TextUtils.isEmpty(text)) {
            // When the first item gives non-empty text and more than one item is selected, that
            // text is replaced by a count; three selections format the filter_count string with 3.
            if(size > 1){
                text = String.format(getContext().getString(R.string.filter_count), size);
            }

            filters.setText(text);
            filters.setVisibility(VISIBLE);
        } else {
            filters.setText("");
            // INVISIBLE rather than GONE keeps the summary's space in the layout, so the row's
            // size doesn't change when the text is cleared.
            filters.setVisibility(INVISIBLE);
        }
    }

}
