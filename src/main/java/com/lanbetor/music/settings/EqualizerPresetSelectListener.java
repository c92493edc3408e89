/*
 * Passes the activity, its prefs and the chosen string to the static setEffect helper, then
 * returns true so the selection is stored.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.equalizer.DolbySrsEffects;

final class EqualizerPresetSelectListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    EqualizerPresetSelectListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        DolbySrsEffects.setEffect(this.activity, this.activity.prefs, ((String) newValue));
        return true;
    }
}
