/*
 * Sets the service's auto crossfade time when a boolean preference changes: the stored time when
 * the new value is true, unless the shuffle-only pref is set and shuffle mode is 0; in that case,
 * and for false, it sends -1.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class FadeOptionChangeListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    FadeOptionChangeListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IPlaybackService service = MusicUtils.service;
        try {
            if(service != null) {
                boolean enabled = ((Boolean) newValue).booleanValue();
                boolean shuffleOnly = this.activity.prefs.isAutoCfadeShuffle();
                // The test reduces to !enabled || (shuffleOnly && shuffle mode == 0); for example,
                // true with shuffleOnly set and shuffle mode 2 sends getAutoCfadeTime().
                if(!enabled || shuffleOnly && (shuffleOnly && service.getShuffleMode() == 0)) {
                    service.setAutoCrossfadeTime(-1);
                }
                else {
                    service.setAutoCrossfadeTime(this.activity.prefs.getAutoCfadeTime());
                }
            }
        }
        catch(Exception e) {
        }

        return true;
    }
}
