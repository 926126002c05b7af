/*
 * Lists Browser entries, each row showing the browser's name and icon inflated from
 * browser_list_item. Child views are looked up once and cached in a holder stored as the row's
 * tag, so recycled rows skip findViewById.
 */
package com.selnobex.seagatemedia.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.data.beans.Browser;

import java.util.List;

public class BrowserListAdapter extends ArrayAdapter<Browser> {

    /**
     * Caches the two child views of a row so a recycled view can be refilled directly.
     */
    private static class BrowserViewHolder {
        TextView nameView;
        ImageView iconView;
    }

    private LayoutInflater inflater;

    public BrowserListAdapter(Context context, List<Browser> items) {
        super(context, R.layout.browser_list_item, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new holder is used only for a freshly inflated row. A recycled row swaps it for the
        // one in its tag.
        BrowserViewHolder holder = new BrowserViewHolder();
        if (convertView == null) {
            // Inflated without a parent, so the view is not attached here and the adapter returns
            // it.
            convertView = inflater.inflate(R.layout.browser_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.browserName);
            holder.iconView = (ImageView) convertView.findViewById(R.id.browserIcon);
            convertView.setTag(holder);
        } else {
            holder = (BrowserViewHolder) convertView.getTag();
        }
        Browser browser = getItem(position);
        holder.nameView.setText(browser.getName());
        holder.iconView.setImageDrawable(browser.getDrawable());

        return convertView;
    }

}
