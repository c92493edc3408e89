/*
 * Sends a new integer preference value straight to the service's setManualCrossfadeTime when a
 * service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class VolumeLimitSelectListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    VolumeLimitSelectListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            try {
                // newValue has to be an Integer; any exception here is swallowed and true is still
                // returned, so the stored value and the service can differ.
                service.setManualCrossfadeTime(((Integer) newValue).intValue());
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
