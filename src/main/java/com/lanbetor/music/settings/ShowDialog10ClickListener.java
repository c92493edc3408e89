/*
 * Click handler that asks the settings activity to show dialog 10 and returns true to mark the
 * click as handled.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog10ClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    ShowDialog10ClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.showDialog(10);
        return true;
    }
}
