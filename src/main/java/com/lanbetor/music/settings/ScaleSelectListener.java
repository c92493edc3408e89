/*
 * Divides a new integer preference value by 10 and sends the float to the service's
 * setReplayGainPreamp when a service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ScaleSelectListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ScaleSelectListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            try {
                // Float division keeps tenths, for example -30 becomes -3.0f and 25 becomes 2.5f;
                // failures are swallowed and the value is still stored.
                service.setReplayGainPreamp(((float)((Integer) newValue).intValue()) / 10f);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
