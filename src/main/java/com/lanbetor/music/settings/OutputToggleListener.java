/*
 * Forwards a checkbox's new boolean to the playback service's setGaplessEnabled when MusicUtils
 * holds a bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class OutputToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    OutputToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // True is returned even with no service or a failed call, so the checkbox state is always
        // saved; the service then keeps its old setting.
        if(service != null) {
            boolean enabled = ((Boolean) newValue).booleanValue();
            try {
                service.setGaplessEnabled(enabled);
            }
            catch(Exception e) {
            }
        }

        return true;
    }
}
