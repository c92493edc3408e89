/*
 * Opens SendReportActivity through an explicit intent built on the settings activity; it returns
 * false, so the preference's default click handling still runs.
 */
package com.lanbetor.music.settings;

import android.content.Intent;
import android.preference.Preference;

import com.lanbetor.music.utils.SendReportActivity;

final class SendReportClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    SendReportClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(this.activity, SendReportActivity.class);
        this.activity.startActivity(intent);
        return false;
    }
}
