/*
 * On a boolean change to true, it checks the version codes of three package names and shows dialog
 * 6 if any of them is above 0; the change is accepted in every case.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class ScrobblerConflictListener implements Preference.OnPreferenceChangeListener {
    final LanbeTorSettingsActivity activity;

    ScrobblerConflictListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Warn when another scrobbler app is installed.
        if(((Boolean) newValue).booleanValue() && (this.activity.getVersionCode("fm.last.android") > 0 || this.activity.getVersionCode("com.adam.aslfms") > 0 || this.activity.getVersionCode("net.jjc1138.android.scrobbler") > 0)) {
            // The dialog is only a notice: the method returns true either way, so the checkbox is
            // still turned on.
            this.activity.showDialog(6);
        }

        return true;
    }
}
