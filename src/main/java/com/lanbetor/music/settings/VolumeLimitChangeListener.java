/*
 * Sends the service a manual crossfade time when a boolean preference changes: -1 when it is
 * switched off, or the time already stored in prefs when it is switched on.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class VolumeLimitChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    VolumeLimitChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            // Example: false sends -1 whatever is stored; true sends getManualCfadeTime(), read
            // from prefs because the new boolean carries no time.
            int value = !((Boolean) newValue).booleanValue() ? -1 : this.activity.prefs.getManualCfadeTime();
            try {
                service.setManualCrossfadeTime(value);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
