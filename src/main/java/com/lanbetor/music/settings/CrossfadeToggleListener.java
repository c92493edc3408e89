/*
 * Forwards a checkbox's new boolean to the playback service's setShakePauseUpsidedown whenever
 * MusicUtils holds a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class CrossfadeToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    CrossfadeToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // With no service nothing is sent, yet true is still returned so the preference stores the
        // new value; exceptions from the remote call are swallowed and have the same result.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setShakePauseUpsidedown(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
