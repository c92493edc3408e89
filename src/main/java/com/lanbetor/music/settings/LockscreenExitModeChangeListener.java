package com.lanbetor.music.settings;

import android.preference.ListPreference;
import android.preference.Preference;

final class LockscreenExitModeChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;
    final ListPreference audioModePreference;

    LockscreenExitModeChangeListener(LanbeTorSettingsActivity activity, ListPreference audioModePreference) {
        this.activity = activity;
        this.audioModePreference = audioModePreference;
    }

    /**
     * The audio mode only applies to the slider exit, so it is enabled only when "slider" is
     * picked, as in onCreate.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        audioModePreference.setEnabled("slider".equals(newValue));
        return true;
    }
}
