/*
 * Keeps the activity's initialTabCount equal to the number of enabled boolean entries: switching
 * one on counts up, switching one off counts down, and a change that would leave none enabled is
 * refused with dialog 0.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ReferenceCountListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ReferenceCountListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean accepted = false;
        if(((Boolean) newValue).booleanValue()) {
            // Enabling is always accepted.
            ++this.activity.initialTabCount;
            accepted = true;
        }
        else if(this.activity.initialTabCount < 2) {
            // The last enabled entry cannot be switched off.
            this.activity.showDialog(0);
        }
        else {
            // Example: with a count of 3, switching one off gives 2 and is accepted; with a count
            // of 1, the change is refused and the count stays 1.
            --this.activity.initialTabCount;
            accepted = true;
        }

        return accepted;
    }
}
