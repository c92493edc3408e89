/*
 * Click handler that asks the settings activity to show dialog 2 and returns false, so default
 * click handling continues.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ShowDialog2ClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    ShowDialog2ClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.showDialog(2);
        return false;
    }
}
