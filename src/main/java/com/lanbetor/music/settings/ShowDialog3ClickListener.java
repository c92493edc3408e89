/*
 * Click handler that asks the settings activity to show dialog 3 and returns false, so default
 * click handling continues.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog3ClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    ShowDialog3ClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.showDialog(3);
        return false;
    }
}
