/*
 * Adapts a list of Adaptable rows to a ListView. Each row builds its own view from the recycled
 * view and a shared inflater. The number of view types is counted from the distinct runtime
 * classes in the list. Every row reports itself disabled, and data-set observers are accepted but
 * not kept.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnobex.seagatemedia.ui.views.searchview.Adaptable;

import java.util.HashMap;
import java.util.List;

public class AdaptableListAdapter extends BaseAdapter {

    private List<Adaptable> adaptables;
    /**
     * Maps each row class's toString to an index in first-seen order. It is rebuilt on every
     * getViewTypeCount call; for classes A, B, A it gives A=0 and B=1, so the count is 2.
     */
    private HashMap<String, Integer> viewTypeIndex;
    private LayoutInflater inflater;

    public AdaptableListAdapter(List<Adaptable> adaptables, Context context) {
        this.adaptables = adaptables;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return adaptables.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdaptable(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Adaptable getAdaptable(int position) {

        return adaptables.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row creation is left to the Adaptable, which gets the recycled view, possibly null, and
        // the inflater.
        return adaptables.get(position).buildView(convertView, inflater);
    }

    @Override
    public int getViewTypeCount() {
        viewTypeIndex = new HashMap<String, Integer>();

        for (Adaptable adaptable : adaptables) {
            String key = adaptable.getClass().toString();

            if (!viewTypeIndex.containsKey(key)) {

                viewTypeIndex.put(key, viewTypeIndex.size());
            }
        }

        return viewTypeIndex.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reports non-empty even when the list has no rows.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * The observer is dropped here, and unregister likewise does nothing.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

}
