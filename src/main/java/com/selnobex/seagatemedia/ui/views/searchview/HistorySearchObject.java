/*
 * Builds one item row of the search history list showing its stored title. The first call inflates
 * the layout and caches the TextView in a holder tag; later calls with a reused view only rebind
 * the text.
 */
package com.selnobex.seagatemedia.ui.views.searchview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * Item of the search history list
 */
public class HistorySearchObject implements Adaptable {
    private String title;

    /**
     * Constructor
     *
     * @param title title of the item
     */
    public HistorySearchObject(String title) {
        this.title = title;
    }

    /**
     * Gets the layout resource id
     *
     * @return layout resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.search_history_item;
    }

    @Override
    public View buildView(View convertView, LayoutInflater layoutInflater) {
        GroupHolder holder = null;

        if (convertView == null) {
            convertView = layoutInflater.inflate(getLayoutId(), null);

            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);

            convertView.setTag(holder);

        } else {
            // Views passed back in must carry this class's GroupHolder. The header row's holder is
            // a separate type, so its tag fails this cast.
            holder = (GroupHolder) convertView.getTag();
        }

        holder.title.setText(this.title);

        return convertView;
    }

    class GroupHolder {
        TextView title;
    }

}
