/*
 * Sends a checkbox's new boolean to the playback service's setReplayGainEnabled when MusicUtils
 * has a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class EnableToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    EnableToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // Without a service the change still returns true, so only the stored preference changes;
        // remote exceptions are caught and ignored in the same way.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setReplayGainEnabled(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
