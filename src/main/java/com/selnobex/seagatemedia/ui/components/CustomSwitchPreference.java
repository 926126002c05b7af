package com.selnobex.seagatemedia.ui.components;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

/**
 * The on/off switch rows of the settings screens (preference xml), set by SettingsPreferences.
 */
public class CustomSwitchPreference extends SwitchPreference {

    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
