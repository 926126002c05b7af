package com.selnobex.seagatemedia.ui.views.searchview;

import android.view.LayoutInflater;
import android.view.View;

import com.selnobex.goflexsatellite.R;

/**
 * Action item for a grid layout
 */
public class ViewObject implements Adaptable {

    public ViewObject() {
    }

    /**
     * Gets the layout resource id
     *
     * @return layout resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.action_item_layout;
    }

    /**
     * Nothing is bound, so a non-null convertView is returned unchanged; it must come from this
     * same layout.
     */
    @Override
    public View buildView(View convertView, LayoutInflater layoutInflater) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(getLayoutId(), null);
        }
        return convertView;
    }

}
