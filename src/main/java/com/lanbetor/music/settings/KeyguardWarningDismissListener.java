/*
 * Acknowledge handler for the keyguard warning that closes the dialog and changes no setting.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class KeyguardWarningDismissListener implements DialogInterface.OnClickListener {
    final KeyguardWarningDialog dialog;

    KeyguardWarningDismissListener(final KeyguardWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
