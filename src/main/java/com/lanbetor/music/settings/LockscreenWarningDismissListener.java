/*
 * Positive handler of the lock screen warning that closes the dialog and leaves every setting as
 * it was.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;

final class LockscreenWarningDismissListener implements DialogInterface.OnClickListener {
    final LockscreenWarningDialog dialog;

    LockscreenWarningDismissListener(final LockscreenWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
