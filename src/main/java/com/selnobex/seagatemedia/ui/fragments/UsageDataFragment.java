/*
 * Shows a usage-data consent screen with a switch and a continue button. Changing the switch
 * writes the usage-data and crash-reporting preferences and updates the analytics tracker and
 * Firebase collection to match. Continue calls markUsageData on AppPreferences, starts
 * MainActivity, and then asks the host activity to handle back.
 */
package com.selnobex.seagatemedia.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.data.preferences.AppPreferences;
import com.selnobex.seagatemedia.ui.activities.MainActivity;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class UsageDataFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Button continueUsageDataButton;

    private SwitchCompat usageAgreementToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but the view fields are looked up
        // again in every onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.usage_data_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The views must be looked up before the listeners are attached, because the fields are
        // null until then.
        initializeLayoutItems(view);
        continueUsageDataButton.setOnClickListener(this);
        usageAgreementToggle.setOnCheckedChangeListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initializeLayoutItems(View view) {
        usageAgreementToggle = (SwitchCompat) view.findViewById(R.id.toggle_usage_agreement);
        continueUsageDataButton = (Button) view.findViewById(R.id.continue_usage_data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        // This fragment is the listener for clicks, so the view id picks out the continue button.
        if(view.getId() == R.id.continue_usage_data){

            AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
            prefs.markUsageData();
            Intent mainactivityScreen = new Intent(getContext(), MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts MainActivity as the root of a new task when no
            // existing task matches.
            mainactivityScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainactivityScreen);
            // Runs after startActivity, so the host's back handling happens once MainActivity has
            // been requested.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if(compoundButton.getId() == R.id.toggle_usage_agreement){
            // Both preferences follow the switch's current state together.
            if(usageAgreementToggle.isChecked()){
                ServiceLocator.get(AppPreferences.class).setUsageDataOnOff(true);
                ServiceLocator.get(AppPreferences.class).setCrashlyticsOnOff(true);

                // The tracker's opt-out is the inverse of the switch: checked means opt-out false
                // and collection enabled.
                SMApplication.analyticsTracker.setAppOptOut(false);
                SMApplication.firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            }
            else{
                ServiceLocator.get(AppPreferences.class).setUsageDataOnOff(false);
                ServiceLocator.get(AppPreferences.class).setCrashlyticsOnOff(false);

                SMApplication.analyticsTracker.setAppOptOut(true);
                SMApplication.firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
    }
}
