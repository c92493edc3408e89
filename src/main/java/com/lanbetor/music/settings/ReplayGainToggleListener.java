/*
 * Forwards a checkbox's new boolean to the playback service's setShakeEnabled when MusicUtils
 * holds a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ReplayGainToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ReplayGainToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // With no service nothing is sent, but true is still returned so the preference stores the
        // value; exceptions from the call are ignored.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setShakeEnabled(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
