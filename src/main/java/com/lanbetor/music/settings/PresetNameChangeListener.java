/*
 * Converts the chosen string with PlayerSettings.parseBufferSize and sends the result to the
 * service's setAudioBuffer when a service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class PresetNameChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    PresetNameChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            String value = (String) newValue;
            try {
                // Parsing happens inside the try, so an exception from the parser is swallowed
                // along with remote errors, and the string is still stored.
                service.setAudioBuffer(PlayerSettings.parseBufferSize(value));
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
