/*
 * Handles a lock-screen preference toggle by starting or stopping the lock screen through
 * WidgetLockerController and updating a dependent check box. The second check box is enabled only
 * when the new value is on and the first check box is already checked.
 */
package com.lanbetor.music.settings;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.lanbetor.music.MediaPlaybackService;
import com.lanbetor.music.lockscreen.WidgetLockerController;

final class LockscreenToggleListener
    implements android.preference.Preference.OnPreferenceChangeListener
{
    final LanbeTorSettingsActivity activity;
    final CheckBoxPreference firstCheckBox;
    final CheckBoxPreference secondCheckBox;

    LockscreenToggleListener(LanbeTorSettingsActivity settingsActivity, CheckBoxPreference first, CheckBoxPreference second)
    {
        activity = settingsActivity;
        firstCheckBox = first;
        secondCheckBox = second;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean enable = ((Boolean)newValue).booleanValue();
        // The lock screen starts only when this is turned on while the playback service is playing.
        // In every other case it is stopped.
        if(enable && MediaPlaybackService.isPlaying())
            WidgetLockerController.getInstance(activity).startLockScreen();
        else
            WidgetLockerController.getInstance(activity).stopLockScreen();
        // secondCheckBox needs both this toggle and firstCheckBox on. Turning this toggle off
        // disables it whatever firstCheckBox holds.
        if(enable && firstCheckBox.isChecked())
            secondCheckBox.setEnabled(true);
        else
            secondCheckBox.setEnabled(false);
        // Returning true lets the new value be saved.
        return true;
    }
}
