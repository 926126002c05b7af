package com.selnobex.seagatemedia.ui.views.searchview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Each implementation names its row layout and builds or reuses the row view; a reused convertView
 * must have every field bound again.
 */
public interface Adaptable {
    /**
     * Get the layout id linked to this action item
     *
     * @return resource-id
     */
    public int getLayoutId();

    /**
     * Builds the view with the specified <code>convertView</code> and <code>LayoutInflater</code>
     *
     * @param convertView    The old view to overwrite, if one is passed
     * @param layoutInflater The {@link android.view.LayoutInflater}
     * @return The built view
     */
    public View buildView(View convertView, LayoutInflater layoutInflater);
}
