package com.lanbetor.music.settings;

import android.preference.ListPreference;
import android.preference.Preference;

final class HeadsetLongPressChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;
    final ListPreference longPressPreference;

    HeadsetLongPressChangeListener(LanbeTorSettingsActivity activity, ListPreference longPressPreference) {
        this.activity = activity;
        this.longPressPreference = longPressPreference;
    }

    /**
     * The long press action is only chosen here while the device's own handling is not used, so
     * the list is enabled only while the box is unticked.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        longPressPreference.setEnabled(!((Boolean) newValue).booleanValue());
        return true;
    }
}
