/*
 * Supplies a spinner whose closed view always shows the fixed title and subtitle, whatever the
 * selection. In the drop-down, only positions 1 and 2 can show item text, and whether they do
 * depends on allowEmpty, selectedIndex and limit; every other row uses the empty-row layout.
 * getItem gives null and every id is 0.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

public class TitledSpinnerAdapter extends BaseAdapter {

    private String[] items;

    private LayoutInflater inflater;

    private boolean allowEmpty;

    private int selectedIndex;

    /**
     * selectedIndex and limit are used only to decide which drop-down rows are shown.
     */
    private int limit;

    private String title;

    private final String subtitle;

    public TitledSpinnerAdapter(Context context, String title, String subtitle, boolean allowEmpty, String[] array, int selectedIndex, int limit) {
        this.allowEmpty = allowEmpty;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.title = title;
        this.subtitle = subtitle;
        this.items = array;
        this.selectedIndex = selectedIndex;
        this.limit = limit;
    }

    @Override
    public int getCount() {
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
        // Position and convertView are ignored, and a new view is inflated on every call.
        View selected = inflater.inflate(R.layout.am_two_lines_spinner, null);
        TextView title = (TextView) selected.findViewById(R.id.ab_basemaps_title);
        TextView subtitle = (TextView) selected.findViewById(R.id.ab_basemaps_subtitle);
        title.setText(this.title);
        subtitle.setText(this.subtitle);
        return selected;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View dropdown;
        // True only when selectedIndex lies strictly between 0 and limit; e.g. index 2 with limit
        // 5 gives true, while index 0 or index 5 gives false.
        boolean isAvailable = selectedIndex > 0 && limit > 0 && selectedIndex < limit;
        switch (position) {
            case 1:{
                // Example: allowEmpty false, selectedIndex 5, limit 5 makes both parts false, so
                // control breaks out and the empty row is returned.
                if((!allowEmpty && selectedIndex != limit) || isAvailable) {
                    dropdown = inflater.inflate(R.layout.select_spinner_item, null);
                    TextView tv = (TextView) dropdown.findViewById(R.id.select_spinner_dropdown_item);
                    tv.setText(items[position]);
                    return dropdown;
                }
                break;
            }
            case 2:{
                // Example: allowEmpty false and selectedIndex 0 fail every part, so the empty row
                // is returned.
                if(isAvailable || allowEmpty || selectedIndex > 0) {
                    dropdown = inflater.inflate(R.layout.select_spinner_item, null);
                    TextView tv = (TextView) dropdown.findViewById(R.id.select_spinner_dropdown_item);
                    tv.setText(items[position]);
                    return dropdown;
                } else {
                    return inflater.inflate(R.layout.select_spinner_empty_item, null);
                }
            }
        }
        // Reached for position 0, for positions 3 and above, and for position 1 when its test
        // fails.
        return inflater.inflate(R.layout.select_spinner_empty_item, null);
    }
}
