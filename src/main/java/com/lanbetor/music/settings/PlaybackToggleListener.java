/*
 * Handles a boolean preference change. Turning it off while prefs report isLockscreenAndroid shows
 * dialog 7 and leaves the service untouched. Any other change enables or disables the headset
 * override on the bound service.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class PlaybackToggleListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    PlaybackToggleListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean enabled = ((Boolean) newValue).booleanValue();
        // The warning case needs both conditions: for example, newValue false with
        // isLockscreenAndroid true shows the dialog, while newValue true never does.
        boolean showWarning = !enabled && this.activity.prefs.isLockscreenAndroid() ? true : false;
        if(!showWarning) {
            IPlaybackService service = MusicUtils.service;
            if(service != null) {
                try {
                    if(!enabled) {
                        service.disableHeadsetOverride();
                    }
                    else {
                        service.enableHeadsetOverride();
                    }
                }
                catch(Exception e) {
                }
            }
        }
        else {
            // The value is still accepted after the dialog is requested, because the method
            // returns true on this path too.
            this.activity.showDialog(7);
        }

        return true;
    }
}
