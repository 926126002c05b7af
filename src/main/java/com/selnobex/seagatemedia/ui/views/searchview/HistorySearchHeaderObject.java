/*
 * Builds one header row of a search history list from a stored title, through the Adaptable
 * contract. getLayoutId names the row layout, and buildView either inflates that layout or reuses
 * a view that is passed in.
 */
package com.selnobex.seagatemedia.ui.views.searchview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;

/**
 * Header item of the search history list
 */
public class HistorySearchHeaderObject implements Adaptable {
    private String title;

    /**
     * Constructor
     *
     * @param title title of the header
     */

    public HistorySearchHeaderObject(String title) {
        this.title = title;
    }

    /**
     * Gets the layout resource id
     *
     * @return layout resource id
     */
    @Override
    public int getLayoutId() {
        return R.layout.search_history_header;
    }

    @Override
    public View buildView(View convertView, LayoutInflater layoutInflater) {
        GroupHolder holder = null;

        // With no view to reuse, the layout is inflated without a parent. Its title and button are
        // then cached in a GroupHolder set as the view's tag, so a reused view skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(getLayoutId(), null);

            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textTitle);
            holder.button = (Button) convertView.findViewById(R.id.button);

            convertView.setTag(holder);

        } else {
            // A reused view must have been built by this class. The item row's holder is a
            // different class, so its tag would make this cast throw ClassCastException.
            holder = (GroupHolder) convertView.getTag();
        }

        holder.title.setText(this.title);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    class GroupHolder {
        TextView title;
        Button button;
    }

}
