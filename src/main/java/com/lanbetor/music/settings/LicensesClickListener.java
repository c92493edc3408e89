package com.lanbetor.music.settings;

import android.preference.Preference;

final class LicensesClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    LicensesClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A new dialog is built and shown on every click.
        new de.psdev.licensesdialog.f(this.activity).b().d().c().a().e().a().show();
        // True marks the click as handled.
        return true;
    }
}
