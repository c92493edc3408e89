/*
 * Opens ReleaseNotesActivity when the preference is clicked, using an explicit intent built
 * against the settings activity.
 */
package com.lanbetor.music.settings;

import android.content.Intent;
import android.preference.Preference;

final class ReleaseNotesClickListener
    implements android.preference.Preference.OnPreferenceClickListener
{
    final LanbeTorSettingsActivity activity;

    ReleaseNotesClickListener(LanbeTorSettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    public final boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent();
        intent.setClass(activity, ReleaseNotesActivity.class);
        activity.startActivity(intent);
        // Returning false leaves the click unmarked as handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
