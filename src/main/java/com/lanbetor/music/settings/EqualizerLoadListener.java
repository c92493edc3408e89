/*
 * Hands the chosen list string and the activity's prefs to EffectsManager.setBassBoostPreset and
 * returns true so the preference keeps the value; no bound service is needed.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.equalizer.EffectsManager;

final class EqualizerLoadListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    EqualizerLoadListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        EffectsManager.setBassBoostPreset(((String) newValue), this.activity.prefs);
        return true;
    }
}
