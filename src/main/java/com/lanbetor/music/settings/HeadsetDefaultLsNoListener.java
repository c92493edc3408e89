/*
 * Negative handler that puts the "use_headset" checkbox back to checked and closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class HeadsetDefaultLsNoListener implements DialogInterface.OnClickListener {
    final HeadsetDefaultLsDialog dialog;

    HeadsetDefaultLsNoListener(final HeadsetDefaultLsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The key must map to a CheckBoxPreference in the activity, or the cast or the next call
        // fails.
        final CheckBoxPreference headsetPref = (CheckBoxPreference)this.dialog.activity
                .findPreference("use_headset");
        headsetPref.setChecked(true);
        dialog.cancel();
    }
}
