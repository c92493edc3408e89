/*
 * Divides a new integer preference value by 10 and sends the float to the service's
 * setReplayGainDefault when a service is bound.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ReverbLevelListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ReverbLevelListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        if(service != null) {
            try {
                // The divisor is float, so tenths survive: 15 becomes 1.5f and -7 becomes -0.7f;
                // the value must arrive as an Integer.
                service.setReplayGainDefault(((float)((Integer) newValue).intValue()) / 10f);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
