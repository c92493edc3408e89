/*
 * Treats a preference's new value as a comma-separated list of playlist names and starts a
 * PlaylistRestoreTask for them.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class PlaylistImportListener
    implements android.preference.Preference.OnPreferenceChangeListener
{
    final LanbeTorSettingsActivity activity;

    PlaylistImportListener(LanbeTorSettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String names[] = ((String)newValue).split(",");
        if(names.length > 0)
            (new PlaylistRestoreTask(this, names)).execute(new Void[0]);
        // Returning false keeps the preference from storing the name list.
        return false;
    }
}
