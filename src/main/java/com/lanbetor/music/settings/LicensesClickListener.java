package com.lanbetor.music.settings;

import android.preference.Preference;

import com.lanbetor.music.R;

import de.psdev.licensesdialog.LicensesDialog;

final class LicensesClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    LicensesClickListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A new dialog is built and shown on every click. res/raw/notices.xml lists the libraries
        // the app uses; LicensesDialog adds its own notice.
        new LicensesDialog.Builder(this.activity).setNotices(R.raw.notices).setIncludeOwnLicense(true)
                .build().create().show();
        // True marks the click as handled.
        return true;
    }
}
