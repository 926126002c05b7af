package com.selnobex.seagatemedia.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * The bar above a list that names its active filters; tapping it edits them and its button
 * (R.id.imageButton) clears them.
 */
public class ActiveFiltersLayout extends LinearLayout {
    private TextView filtersText;

    public ActiveFiltersLayout(Context context) {
        super(context);
    }

    public ActiveFiltersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filtersText = (TextView) findViewById(R.id.activeFiltersText);
    }

    public void setCurrentFilters(String filters) {
        filtersText.setText(filters);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
