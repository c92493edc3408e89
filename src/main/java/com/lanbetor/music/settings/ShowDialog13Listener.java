/*
 * Shows the settings activity's dialog 13 when the preference is clicked and returns true to mark
 * the click handled.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog13Listener
    implements android.preference.Preference.OnPreferenceClickListener
{
    final LanbeTorSettingsActivity activity;

    ShowDialog13Listener(LanbeTorSettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        activity.showDialog(13);
        return true;
    }
}
