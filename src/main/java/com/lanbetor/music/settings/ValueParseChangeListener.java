/*
 * Converts the chosen string with PlayerSettings.parseGainSource and sends the result to the
 * service's setReplayGainMode when a service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ValueParseChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ValueParseChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            // The parse runs before the try, so an exception from it is not caught here; only the
            // remote call's exceptions are swallowed.
            int value = PlayerSettings.parseGainSource(((String) newValue));
            try {
                service.setReplayGainMode(value);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
