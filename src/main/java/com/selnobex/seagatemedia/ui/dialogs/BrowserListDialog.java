/*
 * Shows the installed browsers in a list and opens the given file address in the one the user
 * taps. newInstance stores the title and the address in the fragment arguments. onCreateView adds
 * an empty ListView to the base dialog's content area. onStart fills that list from the business
 * layer's browser list and wires taps to launchBrowser, which sends a view intent aimed at the
 * chosen browser's component. The affirmative button is hidden.
 */
package com.selnobex.seagatemedia.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.beans.Browser;
import com.selnobex.seagatemedia.ui.adapters.BrowserListAdapter;

import java.util.List;

public class BrowserListDialog extends BaseDialogFragment {
    public static final String TAG = BrowserListDialog.class.getSimpleName();

    public static BrowserListDialog newInstance(Context context, String fileName) {
        BrowserListDialog frag = new BrowserListDialog();
        Bundle args = new Bundle();

        // Both button labels are empty strings. The address is stored under "file_name" so a
        // recreated fragment still has it.
        args.putString("key_dialog_title", context.getString(R.string.choose_browser_from_list));
        args.putString("key_dialog_affirmative_action", "");
        args.putString("key_dialog_dismissive_action", "");

        args.putString("file_name", fileName);
        args.putBoolean("key_add_dialog_dismissive_action", true);

        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ListView list = new ListView(getContext());
        // The fixed id lets onStart find this list again through contentView.findViewById.
        list.setId(10001);
        contentView.addView(list);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same list object backs both the adapter and the click handler, so a tapped position
        // maps straight to its browser.
        final List<Browser> browsers = ServiceLocator.get(BusinessManager.class).businessLogicMisc.getInstalledBrowsers();
        BrowserListAdapter ad = new BrowserListAdapter(this.getContext(), browsers);
        // Falls back to an empty string when no address was stored.
        final String fileName = getArguments().getString("file_name", "");
        ListView list = (ListView)contentView.findViewById(10001);
        list.setAdapter(ad);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchBrowser(getContext(), browsers.get(position), fileName);

            }
        });

        affirmativeButton.setVisibility(View.GONE);
    }

    private static void launchBrowser(Context context, Browser browser, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        // Setting the component sends the intent only to the chosen browser's activity instead of
        // letting the system pick one. The read grant lets that browser read data behind a content
        // URI.
        intent.setComponent(browser.getComponent());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Failure to launch the browser is ignored.
        }
    }
}
