/*
 * Click handler that asks the settings activity to show dialog 11 and returns true to mark the
 * click as handled.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog11ClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    ShowDialog11ClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.showDialog(11);
        return true;
    }
}
