/*
 * Hands the chosen list string and the activity's prefs to EffectsManager.setVirtualizerPreset and
 * returns true so the preference keeps the value.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.equalizer.EffectsManager;

final class EqualizerSaveListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    EqualizerSaveListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        EffectsManager.setVirtualizerPreset(((String) newValue), this.activity.prefs);
        return true;
    }
}
