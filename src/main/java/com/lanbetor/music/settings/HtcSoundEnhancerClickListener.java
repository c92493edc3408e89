/*
 * Click handler that starts an activity by a fixed implicit intent action; it returns false, so
 * the preference's default click handling still runs afterwards.
 */
package com.lanbetor.music.settings;

import android.content.Intent;
import android.preference.Preference;

final class HtcSoundEnhancerClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    HtcSoundEnhancerClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage"));
        return false;
    }
}
