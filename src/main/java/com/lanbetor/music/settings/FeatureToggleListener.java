/*
 * Forwards a checkbox's new boolean to the playback service's setLimiterEnabled when MusicUtils
 * holds a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class FeatureToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    FeatureToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // A missing service or a failing call changes only the stored preference, since true is
        // returned either way and the exception is dropped.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setLimiterEnabled(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
