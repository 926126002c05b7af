/*
 * Base adapter over a list of items that gives each item a stable id: the index it held when
 * updateItems last ran. Subclasses only supply the row view, and getView passes everything through
 * to createViewFromResource.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    final int INVALID_ID = -1;
    /**
     * Item to index, keyed by equals and hashCode. With equal items the later index wins: [a, b,
     * a] maps a to 2 and b to 1.
     */
    HashMap<T, Integer> mIdMap = new HashMap<T, Integer>();
    protected List<T> mObjects;

    public ItemListAdapter(List<T> objects) {
        updateItems(objects);
    }

    /**
     * The list is kept by reference, not copied. Ids reflect its contents at this call, so later
     * changes to the list are not seen until it is called again.
     */
    public void updateItems(List<T> objects) {
        mObjects = objects;
        mIdMap.clear();
        for (int i = 0; i < objects.size(); ++i) {
            mIdMap.put(objects.get(i), i);
        }
    }

    public void clear() {
        // Only the list is emptied; ids stay in mIdMap until updateItems rebuilds it.
        mObjects.clear();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    public List<T> getItems() {
        return mObjects;
    }

    @Override
    public long getItemId(int position) {
        // The bound is the number of items in the list, including equal ones.
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        T item = getItem(position);
        // An item absent from the map, such as one added to the list after updateItems, gets
        // INVALID_ID.
        return mIdMap.get(item) != null ? mIdMap.get(item) : INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        // Declared stable because ids come from the map rather than the current position.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createViewFromResource(position, convertView, parent);
        return view;
    }

    abstract protected View createViewFromResource(int position, View convertView,
                                                   ViewGroup parent);

}
