/*
 * Shows the settings activity's dialog 12 when the preference is clicked and returns true to mark
 * the click handled.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog12Listener
    implements android.preference.Preference.OnPreferenceClickListener
{
    final LanbeTorSettingsActivity activity;

    ShowDialog12Listener(LanbeTorSettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        activity.showDialog(12);
        return true;
    }
}
