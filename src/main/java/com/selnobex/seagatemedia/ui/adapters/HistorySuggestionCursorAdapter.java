/*
 * Shows search-history suggestions from a cursor, one label per row read from
 * SearchActivity.HISTORY_COLUMN. Row views are inflated from simple_list_item_cursor and reuse a
 * holder kept in the tag. The row at position 0 keeps its icon hidden.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.ui.activities.SearchActivity;

public class HistorySuggestionCursorAdapter extends SimpleCursorAdapter {

    private Context context;

    public HistorySuggestionCursorAdapter(Context context, int layout, Cursor c,
                                          String[] from, int[] to) {
        super(context, layout, c, from, to);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.simple_list_item_cursor, null);
            holder.labelView = (TextView) convertView.findViewById(R.id.text1);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.history_search_view_icon);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        // The cursor is moved to the row before the column is read, because getView is called for
        // positions in any order.
        getCursor().moveToPosition(position);
        String label = getCursor().getString(
                getCursor().getColumnIndex(SearchActivity.HISTORY_COLUMN));
        // INVISIBLE rather than GONE, so the first row keeps the icon's space and its label lines
        // up with the others.
        holder.iconView.setVisibility(position == 0 ? View.INVISIBLE
                : View.VISIBLE);
        holder.labelView.setText(label);
        return convertView;
    }

    static class HistoryViewHolder {
        TextView labelView;
        ImageView iconView;
    }
}
