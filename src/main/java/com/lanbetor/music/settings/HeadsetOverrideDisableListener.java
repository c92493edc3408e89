/*
 * Negative handler of the headset override warning that unchecks "lockscreen_android" and closes
 * the dialog; the playback service is not touched.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class HeadsetOverrideDisableListener implements DialogInterface.OnClickListener {
    final HeadsetOverrideWarningDialog dialog;

    HeadsetOverrideDisableListener(final HeadsetOverrideWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final CheckBoxPreference lockscreenPref = (CheckBoxPreference)this.dialog.activity
                .findPreference("lockscreen_android");
        lockscreenPref.setChecked(false);
        dialog.cancel();
    }
}
