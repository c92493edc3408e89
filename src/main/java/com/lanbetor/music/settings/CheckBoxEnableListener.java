/*
 * Reacts to a boolean preference change. Turning it on asks the settings activity to show dialog
 * 1, and the given check box is enabled exactly when the new value is true.
 */
package com.lanbetor.music.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

final class CheckBoxEnableListener
    implements android.preference.Preference.OnPreferenceChangeListener
{
    final LanbeTorSettingsActivity activity;
    final CheckBoxPreference checkBox;

    CheckBoxEnableListener(LanbeTorSettingsActivity settingsActivity, CheckBoxPreference checkBoxPreference)
    {
        activity = settingsActivity;
        checkBox = checkBoxPreference;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if(((Boolean)newValue).booleanValue())
            activity.showDialog(1);
        checkBox.setEnabled(((Boolean)newValue).booleanValue());
        // Returning true lets the preference store the new value.
        return true;
    }
}
