/*
 * Supplies a spinner whose closed view shows the fixed title with the selected string in upper
 * case beneath it, while drop-down rows show each string unchanged. Views are inflated anew on
 * every call, and convertView is never reused. getItem gives null and every id is 0.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * Spinner adapter class with custom layout. It has title at the top of spinner and current item under
 * title.
 */
public class TwoLineSpinnerAdapter extends BaseAdapter {

    private String[] items;

    private LayoutInflater inflater;

    private String title;

    public TwoLineSpinnerAdapter(Context context, String title, String[] array) {
        items = array;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.title = title;
    }

    @Override
    public int getCount() {
        // One row per array string; the array is used by reference, as given to the constructor.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The Spinner passes the selected position here, so the second line reflects the current
        // choice.
        View selected = inflater.inflate(R.layout.ab_two_lines_spinner, null);
        TextView title = (TextView) selected.findViewById(R.id.ab_basemaps_title);
        TextView subtitle = (TextView) selected.findViewById(R.id.ab_basemaps_subtitle);
        title.setText(this.title);
        // toUpperCase() without an argument uses the default locale, so the result can vary with
        // the device language.
        subtitle.setText(items[position].toUpperCase());
        return selected;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Unlike the closed view, drop-down rows show the string with its original case.
        View dropdown = inflater.inflate(R.layout.two_lines_spinner_item, null);
        TextView tv = (TextView) dropdown.findViewById(R.id.ab_basemaps_dropdown_title);
        tv.setText(items[position]);
        return dropdown;
    }
}
