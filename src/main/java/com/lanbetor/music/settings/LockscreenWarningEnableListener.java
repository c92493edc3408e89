/*
 * Negative handler of the lock screen warning that checks the "lockscreen_android" checkbox in the
 * settings activity and then closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

final class LockscreenWarningEnableListener implements DialogInterface.OnClickListener {
    final LockscreenWarningDialog dialog;

    LockscreenWarningEnableListener(final LockscreenWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final CheckBoxPreference lockscreenPref = (CheckBoxPreference)this.dialog.activity
                .findPreference("lockscreen_android");
        lockscreenPref.setChecked(true);
        dialog.cancel();
    }
}
