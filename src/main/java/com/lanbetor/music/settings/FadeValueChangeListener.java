/*
 * Sends a new integer preference value straight to the service's setAutoCrossfadeTime when a
 * service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class FadeValueChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    FadeValueChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            try {
                // newValue has to be an Integer; a ClassCastException would be swallowed by the
                // catch like a remote failure, and true is still returned.
                service.setAutoCrossfadeTime(((Integer) newValue).intValue());
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
