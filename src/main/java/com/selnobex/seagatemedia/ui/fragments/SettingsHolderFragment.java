/*
 * Inflates the settings holder layout as its view without attaching it to the container, which the
 * fragment framework does itself.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnobex.goflexsatellite.R;

/**
 * Fragment holder of the settings view.
 */
public class SettingsHolderFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_holder_fragment, container, false);
        return view;
    }
}
