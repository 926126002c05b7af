/*
 * Keeps a list of recent search queries for one pager page. onCreateView inflates the page layout
 * and keeps its ListView. Each submitQuery call creates the history list on first use with a
 * header entry, inserts the new query just below that header, and binds a new adapter built from
 * the whole list. The preference store is looked up once the view exists, and the page title is
 * read from the fragment arguments.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.util.ServiceLocator;
import com.selnobex.seagatemedia.data.preferences.PreferenceStore;
import com.selnobex.seagatemedia.ui.adapters.AdaptableListAdapter;
import com.selnobex.seagatemedia.ui.views.searchview.Adaptable;
import com.selnobex.seagatemedia.ui.views.searchview.HistorySearchHeaderObject;
import com.selnobex.seagatemedia.ui.views.searchview.HistorySearchObject;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.RuntimeMarker;

import java.util.ArrayList;

public class SearchSlidePageFragment extends BaseFragment {
    public static String     KEY_ARGUMENTS      = "search_key_arguments";
    public static String     KEY_STORE_SEARCHES = "key_store_searches";
    private PreferenceStore  manager;
    private Gson             gson               = new GsonBuilder().create();
    private ListView         listView;
    @RuntimeMarker
    private ArrayList<Adaptable> savedSearchArray;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        manager = ServiceLocator.get(PreferenceStore.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.search_pager_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        return rootView;
    }

    public void submitQuery(String query) {
        // Requires onCreateView to have run first, because listView is used below. The history
        // lives only in this fragment instance.
        if (savedSearchArray == null){
            //create search history list and add header to it
            savedSearchArray = new ArrayList<>();
            savedSearchArray.add(new HistorySearchHeaderObject("Recent searches"));
        }

        // Index 1 keeps the header at position 0 and puts the newest query first: after "a" then
        // "b" the list is header, "b", "a".
        savedSearchArray.add(1, new HistorySearchObject(query));

        AdaptableListAdapter adapter = new AdaptableListAdapter(savedSearchArray, getActivity().getApplicationContext());
        listView.setAdapter(adapter);
    }

    private String getPageTitle() {
        // Throws if the fragment has no arguments bundle, and returns null when KEY_ARGUMENTS is
        // absent.
        return getArguments().getString(KEY_ARGUMENTS);
    }
}
