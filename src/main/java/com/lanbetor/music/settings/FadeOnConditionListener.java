/*
 * Recomputes the service's auto crossfade time when a boolean preference changes: -1 is sent when
 * auto crossfade is off in prefs, or when the new value is true and shuffle mode is 0; otherwise
 * the stored crossfade time is sent.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class FadeOnConditionListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    FadeOnConditionListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        // getShuffleMode is a remote call as well, so the whole branch sits in the try; any
        // exception leaves the service unchanged while the value is still saved.
        try {
            if(service != null) {
                boolean enabled = ((Boolean) newValue).booleanValue();
                // Prefs still hold the old value of the changed preference during this callback,
                // so its new state is taken only from newValue.
                if(!this.activity.prefs.isAutoCfade()) {
                    service.setAutoCrossfadeTime(-1);
                }
                else {
                    // Example: with auto crossfade on, newValue true and shuffle mode 0, -1 is
                    // sent; with shuffle mode 1, or newValue false, getAutoCfadeTime() is sent.
                    if(!enabled || enabled && service.getShuffleMode() != 0) {
                        service.setAutoCrossfadeTime(this.activity.prefs.getAutoCfadeTime());
                    }
                    else {
                        service.setAutoCrossfadeTime(-1);
                    }
                }
            }
        }
        catch(Exception e) {
        }

        return true;
    }
}
