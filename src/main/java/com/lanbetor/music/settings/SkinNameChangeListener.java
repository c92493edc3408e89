/*
 * Converts the chosen string with PlayerSettings.parseAudioPriority and sends the result to the
 * service's setAudioPriority when a service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class SkinNameChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    SkinNameChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // Parsing sits inside the try, so a parse failure or a remote error is swallowed alike,
        // and the preference still stores the string.
        if(service != null) {
            String value = (String) newValue;
            try {
                service.setAudioPriority(PlayerSettings.parseAudioPriority(value));
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
