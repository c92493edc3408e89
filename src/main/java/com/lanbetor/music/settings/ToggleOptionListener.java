/*
 * Forwards a checkbox's new boolean to the playback service's setReplayGainClipping when
 * MusicUtils holds a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ToggleOptionListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ToggleOptionListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // A missing service or a failed call changes only the stored preference, because the
        // exception is dropped and true is returned.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setReplayGainClipping(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
